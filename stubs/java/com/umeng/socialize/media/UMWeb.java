// 替身 (stand-in) of the Umeng share SDK for running under Robolectric: a shared web page
// (kept, so the share stand-in can log what it would send).
package com.umeng.socialize.media;

public class UMWeb {
    private String mTitle;
    private String mDescription;
    private UMImage mThumb;

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public UMImage getThumbImage() {
        return mThumb;
    }
}
