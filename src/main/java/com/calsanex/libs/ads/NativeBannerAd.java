/*
 * Places a native ad inside a banner-sized slot in a caller-supplied LinearLayout and reports the
 * outcome through a BannerLaodCall. The constructor does all setup on the UI thread: it sizes the
 * slot from the display, adds an empty ATNativeAdView to the layout and sends the ad request. When
 * the load callback arrives, renderAd binds the loaded NativeAd to that view and wires impression
 * and click tracking. destroy sets the isDestory flag that both load callbacks check, so a load
 * that finishes after teardown is neither rendered nor reported to laodCall.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生横幅：原生广告按横幅的大小摆在横幅布局里
 */
public class NativeBannerAd extends BaseBannerAd {

    /**
     * The container passed to the constructor; the ad view is added to it in the constructor and
     * removed from it in destroy.
     */
    private LinearLayout linearLayout;
    private ATNative mATNative;
    private NativeAd mNativeAd;
    private ATNativeAdView mNativeAdView;
    /**
     * Set only by destroy; once true, both load callbacks return before touching laodCall.
     */
    private boolean isDestory = false;
    private final String TAG = "AD-NATIVE-BANNER";
    /**
     * Lets the anonymous listener classes hand this banner to laodCall, because a bare this inside
     * them would refer to the listener.
     */
    private NativeBannerAd instance = this;

    public NativeBannerAd(final Activity context, final String placementId, final BannerLaodCall laodCall, final LinearLayout linear, final int gravity)
    {
        // View creation and layout changes run on the UI thread, so the constructor returns before
        // any field here is set, and mNativeAdView and linearLayout stay null until the Runnable
        // runs.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                linearLayout = linear;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                //小屏幕手机广告适配
                int newWidth = displayMetrics.widthPixels/2 - dip2px(50, context)/2;
                // Worked numbers, if widthPixels is 1080 and dip2px(50, context) returns 150:
                // portrait gives newWidth 540 - 75 = 465; landscape with widthPixels 2340 makes
                // the container 1404 wide and newWidth 702 - 75 = 627.
                Configuration configuration = context.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { //land
                    // The cast requires the container's parent to be a RelativeLayout; any other
                    // parent type throws ClassCastException here.
                    RelativeLayout.LayoutParams activityLayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                    activityLayoutParams.width = displayMetrics.widthPixels * 6 / 10;
                    linearLayout.setLayoutParams(activityLayoutParams);
                    newWidth =displayMetrics.widthPixels * 6 / 10 / 2 - dip2px(50, context)/2;
                }
                // Height stays at 50 dp in both orientations; only the width depends on
                // orientation.
                final int newHeight = dip2px(50, context);

                // Created before the request so mNativeAdView is already set when onNativeAdLoaded
                // calls renderAd.
                mNativeAdView = new ATNativeAdView(context);
                mATNative = new ATNative(context, placementId, new ATNativeNetworkListener() {
                    @Override
                    public void onNativeAdLoaded() {
                        Log.d(TAG, "onNativeAdLoaded:");
                        if (isDestory) {
                            return;
                        }
                        // The loaded callback can still yield a null ad; that case is reported as
                        // a load error.
                        mNativeAd = mATNative.getNativeAd();
                        if (mNativeAd == null) {
                            laodCall.loadErr(instance);
                            return;
                        }
                        // Renders before loadOk so the view is already filled when the caller
                        // hears of success.
                        renderAd(context);
                        laodCall.loadOk(instance);
                    }

                    @Override
                    public void onNativeAdLoadFail(AdError adError) {
                        AdErrorToast.show(context, adError, "原生横幅广告");
                        Log.e(TAG, "onNativeAdLoadFail: " + adError.toString());
                        if (isDestory) {
                            return;
                        }
                        laodCall.loadErr(instance);
                        // The SDK and network error codes and messages go into the analytics event
                        // as extras.
                        HashMap<String, Object> extras = new HashMap<>();
                        extras.put("code", adError.getCode());
                        extras.put("desc", adError.getDesc());
                        extras.put("platformCode", adError.getPlatformCode());
                        extras.put("platformMSG", adError.getPlatformMSG());
                        BehaviorAnalysis.onAdShowEnd("原生", "原生横幅", "", "错误", extras);
                    }
                });
                // key_width and key_height give the SDK the slot size in pixels, the same values
                // used for the view's layout params below.
                Map<String, Object> localMap = new HashMap<>();
                localMap.put("key_width", newWidth);
                localMap.put("key_height", newHeight);
                mATNative.setLocalExtra(localMap);
                mATNative.makeAdRequest();

                // gravity places the ad view inside the LinearLayout.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
                params.gravity = gravity;
                mNativeAdView.setLayoutParams(params);
                linearLayout.addView(mNativeAdView);
            }
        });
    }

    /**
     * 加载成功后渲染到横幅位置
     */
    private void renderAd(Activity context)
    {
        // The event listener is attached before rendering and prepare, so it is in place when
        // tracking starts.
        mNativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                Log.d(TAG, "onAdImpressed: " + adInfo.toString());
                BehaviorAnalysis.onAdShow("原生", "原生横幅", "", null);
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                Log.d(TAG, "onAdClicked: " + adInfo.toString());
                BehaviorAnalysis.onAdButtonClick("原生", "原生横幅", "", null);
                // After logging the click, the banner ads are torn down through
                // BannerAdBuider.destoryAds.
                BannerAdBuider.destoryAds();
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
            }
        });
        // The renderer fills mNativeAdView, and its getClickView result is passed to prepare as
        // the clickable area.
        LittleNativeAdRender render = new LittleNativeAdRender(context);
        mNativeAd.renderAdView(mNativeAdView, render);
        mNativeAd.prepare(mNativeAdView, render.getClickView(), null);
    }

    @Override
    public void destroy()
    {
        // Set first so any load callback that arrives later returns early.
        isDestory = true;
        // mNativeAdView is only non-null once the UI Runnable has run, and that Runnable set
        // linearLayout first, so removeView has a container.
        if (mNativeAdView != null) {
            linearLayout.removeView(mNativeAdView);
        }
        if (mNativeAd != null) {
            mNativeAd.destory();
        }
    }
}
