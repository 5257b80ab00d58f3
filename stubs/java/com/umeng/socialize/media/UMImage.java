// 替身 (stand-in) of the Umeng share SDK for running under Robolectric: a share thumbnail
// (only its url or path is kept).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public String toUrl() {
        return mUrl;
    }
}
