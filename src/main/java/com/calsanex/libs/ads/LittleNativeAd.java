/*
 * Places a small native ad over an activity's content, inside a full-size FrameLayout overlay, at
 * pixel margins given by the caller. loadAd starts an ATNative request. When it succeeds, renderAd
 * builds a fresh ATNativeAdView, fills it through LittleNativeAdRender and swaps it into the
 * overlay. If a load callback is set, that callback fires and a one-shot 30-second timer is armed.
 * The timer stops itself, destroys the current ad and loads again, so each successful load
 * schedules the next refresh. destroy stops the timer and clear removes the overlay, destroys the
 * ad and drops the dsbridge callbacks; show, hide and updateAdStyle change the overlay and view on
 * the UI thread.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wendu.dsbridge.CompletionHandler;

public class LittleNativeAd {
    private final String TAG = "LittleNativeAd";

    /**
     * Set only by clear(); it stops a load that finishes later from rendering, but does not stop
     * the load callback.
     */
    private boolean isDestory = false;
    private ATNative mATNative = null;
    private WeakReference<Activity> mWeakReference;
    private FrameLayout mAdLayot = null;
    private ATNativeAdView anyThinkNativeAdView;
    private String mNativeTopOnPlacementID;//原生广告的ID
    private String mOnlyId = "";
    private Timer mUpdateTimer = null;
    /**
     * Delay in milliseconds, so a loaded ad is replaced after 30 seconds.
     */
    private static final int UPDATE_INTRVAL = 30000;
    /**
     * Both margins are pixel offsets of the ad view inside the overlay; they are read at render
     * time and changed by updateAdStyle.
     */
    private int topMargin = 0;
    private int leftMargin = 0;
    private CompletionHandler<String> onError;
    private CompletionHandler<String> onLoad;
    private CompletionHandler<String> onDestory;

    public LittleNativeAd(Activity activity, String onlyId, int topMargin, int leftMargin) {
        mOnlyId = onlyId;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        mWeakReference = new WeakReference<>(activity);

        // When called off the UI thread this runs later, so mAdLayot stays null until the posted
        // runnable has added the overlay to the content view.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mAdLayot = new FrameLayout(mWeakReference.get());
                mAdLayot.setLayoutParams(layoutParams);
                ((FrameLayout) mWeakReference.get().findViewById(android.R.id.content)).addView(mAdLayot);
            }
        });
    }

    public String getOnlyId() {
        return mOnlyId;
    }

    /**
     * Destroys the ad of the current ATNative before loadAd replaces that object with a new
     * request for the same placement.
     */
    private void reloadAd(String placementID) {
        if (mATNative != null) {
            NativeAd mATNativeAd = this.mATNative.getNativeAd();
            if (mATNativeAd != null) {
                mATNativeAd.destory();
            }
        }
        loadAd(placementID);
    }

    /**
     * Keeps the placement ID so the timer refresh can request the same placement again; returns
     * this so calls can be chained.
     */
    public LittleNativeAd loadAd(String placementID) {
        mNativeTopOnPlacementID = placementID;
        Log.d(TAG, "loadAd: " + placementID);

        if (mWeakReference == null) {
            return this;
        }
        mATNative = new ATNative(mWeakReference.get(), placementID, new ATNativeNetworkListener() {
            public void onNativeAdLoaded() {
                Log.d(TAG, "onNativeAdLoaded:");
                if (!isDestory) {
                    renderAd();
                }

                // The refresh timer is armed only when a load callback is set, so without one the
                // first ad is never replaced.
                if (onLoad != null) {
                    onLoad.complete();

                    startAutoUpdate();
                }
            }

            // On failure no timer is armed, so the refresh cycle stops after the first failed
            // reload.
            public void onNativeAdLoadFail(AdError error) {
                if (mWeakReference != null) {
                    AdErrorToast.show(mWeakReference.get(), error, "小原生广告");
                }
                Log.e(TAG, "onNativeAdLoadFail: " + error.toString());

                // The same four error fields that the other ad classes report are sent as an error
                // event for the small native ad.
                HashMap<String, Object> para = new HashMap<>();
                para.put("code", error.getCode());
                para.put("desc", error.getDesc());
                para.put("platformCode", error.getPlatformCode());
                para.put("platformMSG", error.getPlatformMSG());
                BehaviorAnalysis.onAdShowEnd("原生", "小原生", "", "错误", para);
                if (onError != null) {
                    onError.complete(error.toString());
                }
            }
        });
        // Requests a square ad, with both width and height set to LITTLE_NATIVE_SIZE.
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", AdConst.LITTLE_NATIVE_SIZE);
        localMap.put("key_height", AdConst.LITTLE_NATIVE_SIZE);
        mATNative.setLocalExtra(localMap);

        mATNative.makeAdRequest();
        return this;
    }


    /**
     * 在onNativeAdLoaded回调之后渲染广告并添加到广告布局中展示
     */

    private void renderAd() {
        // Does nothing when the SDK has no ad, which leaves the previous view, if any, in the
        // overlay.
        NativeAd nativeAd = mATNative.getNativeAd();
        if (nativeAd != null) {
            anyThinkNativeAdView = new ATNativeAdView(mWeakReference.get());
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                    Log.i(TAG, "native ad onAdImpressed:\n" + adInfo.toString());
                }

                public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                    Log.i(TAG, "native ad onAdClicked:\n" + adInfo.toString());
                    // A click on the ad removes this ad through AdsHelper, using the ID given to
                    // the constructor.
                    AdsHelper.destoryNativeAd(mOnlyId);

                    BehaviorAnalysis.onAdButtonClick("原生", "小原生", "", null);
                }

                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoStart");
                }

                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoEnd");
                }

                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i(TAG, "native ad onAdVideoProgress:" + progress);
                }
            });

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = this.leftMargin;
            layoutParams.topMargin = this.topMargin;
            mAdLayot.removeAllViews();//定时刷新时换掉上一个广告视图
            mAdLayot.addView(anyThinkNativeAdView, layoutParams);
            anyThinkNativeAdView.setVisibility(View.VISIBLE);

            // A new renderer is made for each render, and it gets the same ID so its close button
            // removes this ad.
            LittleNativeAdRender render = new LittleNativeAdRender(mWeakReference.get());

            render.setOnlyId(mOnlyId);
            nativeAd.renderAdView(anyThinkNativeAdView, render);
            // Must follow renderAdView, because the renderer fills its click-view list during
            // rendering.
            nativeAd.prepare(anyThinkNativeAdView, render.getClickView(), null);

            BehaviorAnalysis.onAdShow("原生", "小原生", "", null);
        }
    }

    public void setOnErrorCallback(CompletionHandler<String> onErrorCallback) {
        onError = onErrorCallback;
    }

    public void setOnLoadCallback(CompletionHandler<String> onLoadCallback) {
        onLoad = onLoadCallback;
    }

    public void setOnDestoryCallback(CompletionHandler<String> onDestoryCallback) {
        onDestory = onDestoryCallback;
    }

    //Show the ad on the screen.
    public void show() {
        // If the overlay has not been created yet, or has been cleared, nothing changes.
        mWeakReference.get().runOnUiThread(new Runnable() {
            public void run() {
                if (mAdLayot != null) {
                    mAdLayot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * schedule() with a delay and no period runs the task once; it runs on the Timer's own thread,
     * hence the switch to the UI thread.
     */
    private void startAutoUpdate() {

        //定时器
        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new TimerTask() {
            public void run() {
                Activity activity = mWeakReference.get();
                // If the activity has been collected or is finishing, the task does nothing and
                // the refresh cycle ends.
                if ((activity != null) && (!activity.isFinishing())) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Cancels the spent timer and nulls it first, so the next successful
                            // load creates a new Timer.
                            stopAutoUpdate();

                            //定时刷新
                            reloadAd(mNativeTopOnPlacementID);
                        }
                    });
                }
            }
        }, UPDATE_INTRVAL);
    }

    private void stopAutoUpdate() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
        }
        // Safe to call repeatedly: with no timer it only resets the field to null.
        mUpdateTimer = null;
    }

    //Hide the ad on the screen.
    public void hide() {
        mWeakReference.get().runOnUiThread(new Runnable() {
            public void run() {
                if (mAdLayot != null) {
                    // INVISIBLE hides the overlay but keeps it in the content view, so show() can
                    // bring it back.
                    mAdLayot.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    //Destroy the view showed on the screen.
    public void destroy() {
        // The timer is stopped before clearing, so no new refresh is scheduled during teardown.
        stopAutoUpdate();

        clear();
    }

    /**
     * When showing, you can change the style of ad or the position of ad by calling the method.
     */
    public void updateAdStyle(final int top, final int left) {
        topMargin = top;
        leftMargin = left;

        mWeakReference.get().runOnUiThread(new Runnable() {
            public void run() {
                if (anyThinkNativeAdView == null) {
                    return;//还没加载出来, 渲染时用上面记下的位置
                }
                // These are the FrameLayout params given in renderAd, so the cast holds while the
                // view sits in the overlay.
                FrameLayout.LayoutParams nativeAdViewLayoutParams = (FrameLayout.LayoutParams) anyThinkNativeAdView.getLayoutParams();
                nativeAdViewLayoutParams.leftMargin = left;
                nativeAdViewLayoutParams.topMargin = top;
                anyThinkNativeAdView.setLayoutParams(nativeAdViewLayoutParams);
            }
        });
    }

    //Clear the resources.
    public void clear() {
        // Set at once on the calling thread, while the view cleanup is posted to the UI thread.
        isDestory = true;
        mWeakReference.get().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The destroy callback fires before the overlay is removed, whether or not an
                    // overlay exists.
                    if (onDestory != null) {
                        onDestory.complete();
                    }
                    // All cleanup depends on the overlay, so a second clear finds mAdLayot null
                    // and, with onDestory already null, does nothing.
                    if (mAdLayot != null) {
                        ((FrameLayout) mWeakReference.get().findViewById(android.R.id.content)).removeView(mAdLayot);
                        if (mATNative != null) {
                            NativeAd mATNativeAd = mATNative.getNativeAd();
                            if (mATNativeAd != null) {
                                mATNativeAd.destory();
                            }
                        }

                        mAdLayot = null;
                        mATNative = null;
                        onError = null;
                        onLoad = null;
                        onDestory = null;
                    }
                } catch (Exception e) {
                    // Any exception during cleanup is logged and swallowed, so the caller is never
                    // interrupted.
                    Log.e(TAG, "LittleNative clear error ", e);
                }
            }
        });
    }
}
