// 替身 (stand-in) of the TopOn ads SDK: the content of a native ad (a plain one, not an express ad).
package com.anythink.nativead.unitgroup.api;

import android.view.View;

public class CustomNativeAd {
    private final String title;
    private final String iconImageUrl;
    private final String mainImageUrl;

    public CustomNativeAd(String title, String iconImageUrl, String mainImageUrl) {
        this.title = title;
        this.iconImageUrl = iconImageUrl;
        this.mainImageUrl = mainImageUrl;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public View getAdMediaView() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getAdChoiceIconUrl() {
        return "";
    }
}
