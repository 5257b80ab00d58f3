// 替身 (stand-in) of the Umeng share SDK for running under Robolectric: a share thumbnail
// (nothing is shared here, so nothing is kept).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
