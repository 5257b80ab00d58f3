/*
 * Shows a splash ad as an overlay inside an existing activity instead of a separate screen. It
 * makes the given splash view visible, sizes the activity's ad container to full width and 85% of
 * the screen height, then loads the ad and shows it when ready. The splash view is hidden on
 * dismissal or on a no-ad error. The view and ad are kept in static fields, so only one overlay is
 * active at a time, and colseAd relies on showSplashAd having stored the view first.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SplashAdView {

    private static final String TAG = "SplashAdView";
    /**
     * Stored by showSplashAd and read by colseAd; each call replaces it.
     */
    private static View mSplashView;

    public static void showSplashAd(Activity activity, View splash){
        // With no splash view, nothing is loaded, since colseAd would have no view to hide.
        if (splash == null){
            return;
        }
        final Activity activity_t = activity;
        // The error toast gets the activity through a weak reference, so get() may return null if
        // the activity has been collected.
        final WeakReference<Context> mWeakReference = new WeakReference<Context>(activity);
        mSplashView = splash;
        // View changes and SDK setup all run on the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    mSplashView.setVisibility(View.VISIBLE);
                    // The container is looked up in the activity's layout; if it is absent, the
                    // resulting exception is caught below.
                    final FrameLayout container = (FrameLayout) activity_t.findViewById(R.id.splash_ad_container);
                    ViewGroup.LayoutParams vl = container.getLayoutParams();
                    vl.width = activity_t.getResources().getDisplayMetrics().widthPixels;
                    double height = activity_t.getResources().getDisplayMetrics().heightPixels;
                    height = height*0.85;
                    vl.height = (int)(height);
                    String placementId = AdsHelper.data.SPLASH;
                    splashAd = new ATSplashAd(activity_t, placementId, null, new ATSplashAdListener() {
                        @Override
                        public void onAdLoaded() {
                            // The ad is shown only when the SDK reports it ready at load time.
                            if (splashAd.isAdReady()) {
                                splashAd.show(activity_t, container);
                            }
                            Log.d(TAG, "onAdLoaded: ");
                        }

                        @Override
                        public void onNoAdError(AdError errorCode) {
                            Log.d(TAG, "onNoAdError: " + errorCode.toString());
                            AdErrorToast.show(mWeakReference.get(), errorCode, SplashAdView.class);
                            errorCode.printStackTrace();
                            HashMap<String, Object> error = new HashMap<String, Object>();
                            error.put("code", errorCode.getCode());
                            error.put("desc", errorCode.getDesc());
                            error.put("platformCode", errorCode.getPlatformCode());
                            error.put("platformMSG", errorCode.getPlatformMSG());
                            BehaviorAnalysis.onAdShowEnd("开屏", "小游戏启动页","", "错误", error);
                            colseAd();
                        }

                        @Override
                        public void onAdShow(ATAdInfo entity) {
                            Log.d(TAG, "onAdShow: " + entity.toString());
                            BehaviorAnalysis.onAdShow("开屏","小游戏启动页","",null);
                        }

                        @Override
                        public void onAdClick(ATAdInfo entity) {
                            Log.d(TAG, "onAdClick: " + entity.toString());
                            BehaviorAnalysis.onAdButtonClick("开屏","小游戏启动页","",null);
                        }

                        @Override
                        public void onAdDismiss(ATAdInfo entity) {
                            Log.d(TAG, "onAdDismiss: " + entity.toString());
                            BehaviorAnalysis.onAdShowEnd("开屏","小游戏启动页","","关闭",null);
                            colseAd();
                        }
                    });
                    splashAd.loadAd();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    public static void colseAd(){
        // Posting to the view runs the hide on the UI thread whichever thread calls this; it
        // requires mSplashView to have been set by showSplashAd.
        mSplashView.post(new Runnable() {
            @Override
            public void run() {
                mSplashView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Static so that the listener callbacks can reach it; replaced on each showSplashAd.
     */
    private static ATSplashAd splashAd;
}
