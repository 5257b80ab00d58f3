// 替身 (stand-in) of the TopOn ads SDK: an image view of a native ad. No network here: the image is
// not fetched, its url is kept as the content description and a plain colour shows in its place.
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
        setContentDescription(url);
        setImageDrawable(new ColorDrawable(0xff3949ab));
    }

    /**
     * Width and height are ignored here.
     */
    public void setImage(String url, int width, int height) {
        setImage(url);
    }
}
