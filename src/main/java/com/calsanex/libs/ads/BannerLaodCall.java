/*
 * Callback pair that reports whether a banner ad, passed as its BaseBannerAd, failed or finished
 * loading.
 */
package com.calsanex.libs.ads;

interface BannerLaodCall {
    public void loadErr(BaseBannerAd bannerAd);

    public void loadOk(BaseBannerAd bannerAd);
}
