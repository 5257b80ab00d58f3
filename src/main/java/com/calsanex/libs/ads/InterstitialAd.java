/*
 * Loads and shows interstitial ads through the AnyThink ATInterstitial API, keeping one ad object
 * per requested screen orientation and placement ID in a static map. Both public entry points set
 * the shared s_needShow flag and then run the same private loader on the UI thread. The first call
 * for a key creates the ad, registers it and attaches a listener before loading. Later calls
 * either show a ready ad at once or load again, and the listener shows the ad when loading
 * finishes. Shows, clicks, video events and errors are reported to BehaviorAnalysis.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    /**
     * Shared by every placement: -1 before any call, 0 when loading only, 1 when the ad should be
     * shown as soon as one is ready; it is reset to 0 right before each show.
     */
    private static int s_needShow = -1;//初始化
    /**
     * The key is the requested orientation number followed by the placement ID, so a portrait
     * request (orientation 1) for placement "p" is stored under "1p".
     */
    private static HashMap<String, ATInterstitial> mAdInstanceData = new HashMap<>();
    private static ATInterstitial mATInterstitial;
    /**
     * The listener reads this field when a callback fires, so toasts and shows use the activity
     * passed most recently, not the one that created the ad.
     */
    private static WeakReference<Activity> mWeakReference;//最近要加载或显示广告的界面

    public static void loadInterstitial(Activity activity, String placementId) {
        Log.d("进程检测", "loadInterstitial: " + AdsHelper.getProcessName(activity));
        // Sets the flag to preload mode, so a completed load only caches the ad.
        s_needShow = 0;//预加载
        loadInterstitial(placementId, activity);
    }

    public static void showInterstitial(Activity activity, String placementId) {
        Log.d("进程检测", "showInterstitial: " + AdsHelper.getProcessName(activity));
        // Sets the flag to show mode; the ad appears now if cached and ready, otherwise after its
        // load completes.
        s_needShow = 1;//需要主动显示
        loadInterstitial(placementId, activity);
    }

    private static void loadInterstitial(String placementId, Activity activity) {
        // The activity is dereferenced at once to post the runnable, so callers must pass a
        // non-null activity.
        mWeakReference = new WeakReference<>(activity);
        Log.d(TAG, "onInterstitialAdLoadFail: " + placementId);
        mWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This local variable hides the static field; the lookup uses the orientation the
                // activity currently requests.
                ATInterstitial mATInterstitial = InterstitialAd.getAdInstance(mWeakReference.get(), placementId);
                if (mATInterstitial == null) {
                    InterstitialAd.mATInterstitial = new ATInterstitial(mWeakReference.get().getApplicationContext(), placementId);
                    // This final copy is what the listener captures, so its readiness check and
                    // show act on this instance even if the static field later points to another
                    // ad.
                    final ATInterstitial mAdInstance = InterstitialAd.mATInterstitial;
                    // Registered before load() is called, so a second request for the same key
                    // reuses this instance instead of creating another.
                    InterstitialAd.addAdInstance(InterstitialAd.mATInterstitial, mWeakReference.get(), placementId);
                    InterstitialAd.mATInterstitial.setAdListener(new ATInterstitialListener() {
                        public void onInterstitialAdClose(ATAdInfo info) {
                        }

                        public void onInterstitialAdLoaded() {
                            // Shows only when a show was requested and the ad reports ready; the
                            // flag is cleared first, so a later load completion does not show it
                            // again.
                            if ((InterstitialAd.s_needShow == 1) && (mAdInstance.isAdReady())) {
                                InterstitialAd.s_needShow = 0;
                                InterstitialAd.showAd(mAdInstance, mWeakReference.get());
                            }

                        }


                        public void onInterstitialAdLoadFail(AdError error) {
                            AdErrorToast.show(mWeakReference.get(), error, "插屏广告");

                            // Copies the SDK's error code, description and network-level code and
                            // message into a map for the analytics event.
                            HashMap<String, Object> para = new HashMap<>();
                            para.put("code", error.getCode());
                            para.put("desc", error.getDesc());
                            para.put("platformCode", error.getPlatformCode());
                            para.put("platformMSG", error.getPlatformMSG());

                            Log.e(TAG, "onInterstitialAdLoadFail: " + error.toString());
                            BehaviorAnalysis.onAdShowEnd("插屏", "", "", "错误", para);
                        }

                        public void onInterstitialAdClicked(ATAdInfo info) {
                            BehaviorAnalysis.onAdButtonClick("插屏", "", "", null);
                        }

                        public void onInterstitialAdShow(ATAdInfo info) {
                            BehaviorAnalysis.onAdShow("插屏", "", "", null);
                        }

                        //视频开始播放回调
                        public void onInterstitialAdVideoStart(ATAdInfo info) {
                            BehaviorAnalysis.onAdShow("插屏", "视频流插屏", "", null);
                        }

                        //视频播放结束回调
                        public void onInterstitialAdVideoEnd(ATAdInfo info) {
                            BehaviorAnalysis.onAdShowEnd("插屏", "视频流插屏", "", "播放结束", null);
                        }

                        //视频播放失败回调
                        public void onInterstitialAdVideoError(AdError error) {
                            HashMap<String, Object> para = new HashMap<>();
                            para.put("code", error.getCode());
                            para.put("desc", error.getDesc());
                            para.put("platformCode", error.getPlatformCode());
                            para.put("platformMSG", error.getPlatformMSG());
                            BehaviorAnalysis.onAdShowEnd("插屏", "视频流插屏", "", "错误", para);
                        }
                    });

                    InterstitialAd.mATInterstitial.load();
                } else {
                    // For a cached ad, a show request with a ready ad shows at once; any other
                    // case reloads, and the listener created with the ad shows it after the load
                    // if the flag is still 1.
                    if (mATInterstitial.isAdReady() && (InterstitialAd.s_needShow == 1)) {
                        InterstitialAd.s_needShow = 0;
                        InterstitialAd.showAd(mATInterstitial, mWeakReference.get());
                    } else {
                        mATInterstitial.load();
                    }
                }
            }
        });
    }

    private static ATInterstitial getAdInstance(Activity activity, String placementId) {
        if (activity != null) {
            int orientation = activity.getRequestedOrientation();
            return mAdInstanceData.get(orientation + placementId);
        }
        return null;

    }


    private static void addAdInstance(ATInterstitial mAdInstance, Activity activity, String placementId) {
        int orientation = activity.getRequestedOrientation();
        mAdInstanceData.put(orientation + placementId, mAdInstance);
    }

    private static String getDir(Activity activity) {
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "横屏" : "竖屏";
    }

    /**
     * The show is silently dropped when the activity is gone or finishing; the flag has already
     * been reset to 0 by then.
     */
    private static void showAd(ATInterstitial mATInterstitial, Activity activity) {
        if ((activity != null) && (!activity.isFinishing()) && (mATInterstitial != null)) {
            mATInterstitial.show(activity);
        }
    }
}
