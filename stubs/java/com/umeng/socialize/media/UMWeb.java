// 替身 (stand-in) of the Umeng share SDK for running under Robolectric: a shared web page
// (nothing is shared here, so nothing is kept).
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
