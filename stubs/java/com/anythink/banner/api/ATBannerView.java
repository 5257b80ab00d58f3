// 替身 (stand-in) of the TopOn ads SDK: a banner view; loadAd reports loaded and shown on the main looper
// (or AdError 4001 while ATSDK.setTestNoFill is on), nothing after destroy().
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

public class ATBannerView extends FrameLayout {
    private ATBannerListener listener;
    private String placementId;
    private boolean destroyed = false;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        ATSDK.postLoad(() -> {
            if (!destroyed && listener != null) {
                listener.onBannerLoaded();
                listener.onBannerShow(new ATAdInfo(placementId));
            }
        }, error -> {
            if (!destroyed && listener != null) {
                listener.onBannerFailed(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
