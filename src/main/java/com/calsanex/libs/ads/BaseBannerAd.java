package com.calsanex.libs.ads;

import android.app.Activity;

public class BaseBannerAd {
    public int dip2px(float f, Activity activity) {
        return (int) (f * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void destroy() {
    }
}
