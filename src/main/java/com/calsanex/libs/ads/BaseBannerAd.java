/*
 * Shared base for banner ads: a density-based dp-to-pixel conversion that rounds to nearest, and
 * an empty destroy hook.
 */
package com.calsanex.libs.ads;

import android.app.Activity;

public class BaseBannerAd {
    public int dip2px(float dpValue, Activity activity) {
        return (int) (dpValue * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void destroy() {
    }
}
