package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义开屏：用原生广告(NATIVE1)铺满页面，带关闭按钮
 */
public class NativeSplashAdUtil {
    private static final String TAG = "AD-NativeSplash";
    /**
     * One shared instance holds at most one loaded ad. showAd takes that ad and clears the field,
     * so each loaded ad is shown once.
     */
    private static NativeSplashAdUtil instance;

    /**
     * Held weakly so the singleton does not keep a Context alive. It is used only to preload the
     * next ad after a close, and only if setContext was called.
     */
    private WeakReference<Context> mWeakReference;
    private ATNative mATNative;
    /**
     * Set when a load succeeds and cleared by showAd before display. A second showAd before the
     * next load finds null and reports an error.
     */
    private NativeAd mNativeAd;//已加载好的广告

    public static synchronized NativeSplashAdUtil getInstance() {
        if (instance == null) {
            instance = new NativeSplashAdUtil();
        }
        return instance;
    }

    public void setContext(Context context) {
        mWeakReference = new WeakReference<>(context);
    }

    /**
     * Does nothing when AdsHelper.data is null. Each call replaces mATNative with a new request
     * for the NATIVE1 placement.
     */
    public void loadAd(final Context context) {
        if (AdsHelper.data == null) {
            Log.e(TAG, "loadAd: 广告参数未初始化");
            return;
        }
        Log.d(TAG, "loadAd: " + AdsHelper.data.NATIVE1);
        mATNative = new ATNative(context, AdsHelper.data.NATIVE1, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.d(TAG, "onNativeAdLoaded:");
                // Reads the ad from the mATNative field as it is when the callback runs.
                mNativeAd = mATNative.getNativeAd();
            }

            @Override
            public void onNativeAdLoadFail(AdError error) {
                AdErrorToast.show(context, error, "原生开屏广告");
                Log.e(TAG, "onNativeAdLoadFail: " + error.toString());
                HashMap<String, Object> para = new HashMap<>();
                para.put("code", error.getCode());
                para.put("desc", error.getDesc());
                para.put("platformCode", error.getPlatformCode());
                para.put("platformMSG", error.getPlatformMSG());
                // A failed load is reported as a show end marked "错误", with the SDK and platform
                // error fields attached.
                BehaviorAnalysis.onAdShowEnd("原生", "原生开屏", "", "错误", para);
            }
        });
        mATNative.makeAdRequest();
    }

    /**
     * 把加载好的广告盖在页面上；没有加载好的广告时回调 onAdError
     */
    public void showAd(final Activity activity, final NativeCallback callback) {
        // Copied to a local before the field is cleared. The close and click handlers below keep
        // this exact ad for destroy.
        final NativeAd nativeAd = mNativeAd;
        // When there is no ad or the activity is finishing, onAdError fires at once and nothing is
        // added to the page.
        if (nativeAd == null || activity.isFinishing()) {
            Log.d(TAG, "showAd: 没有加载好的原生开屏");
            callback.onAdError();
            return;
        }
        mNativeAd = null;

        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final FrameLayout adLayout = new FrameLayout(activity);
        adLayout.setBackgroundColor(Color.WHITE);
        adLayout.setClickable(true);//挡住下面的页面
        final ATNativeAdView adView = new ATNativeAdView(activity);
        adLayout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //关闭按钮
        ImageView closeView = new ImageView(activity);
        closeView.setImageResource(R.drawable.btn_close);
        // Converts 30 dp to px, rounded to nearest. At density 2.0 this gives 60 px with 30 px
        // margins; at 1.5 it gives 45 px with 22 px margins.
        int size = (int) (30 * activity.getResources().getDisplayMetrics().density + 0.5f);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeParams.topMargin = size / 2;
        closeParams.rightMargin = size / 2;
        adLayout.addView(closeView, closeParams);
        TextView closeText = new TextView(activity);
        closeText.setText("关闭");
        closeText.setGravity(Gravity.CENTER);
        // A copy of closeParams puts the label over the same square as the icon. Only the icon has
        // a click listener. Child order is adView 0, icon 1, label 2.
        adLayout.addView(closeText, new FrameLayout.LayoutParams(closeParams));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeAd returns early once the overlay is detached, so close and ad click can
                // both call it safely.
                closeAd(content, adLayout, nativeAd, callback);
            }
        });

        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                Log.i(TAG, "onAdImpressed: " + adInfo.toString());
                BehaviorAnalysis.onAdShow("原生", "原生开屏", "", null);
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                Log.i(TAG, "onAdClicked: " + adInfo.toString());
                BehaviorAnalysis.onAdButtonClick("原生", "原生开屏", "", null);
                // A click on the ad also removes the overlay and fires onAdClose.
                closeAd(content, adLayout, nativeAd, callback);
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

        // The overlay covers the whole content view.
        content.addView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SplashRender render = new SplashRender();
        // prepare receives render.clickViews, which the renderer fills in renderAdView, so
        // rendering must come first.
        nativeAd.renderAdView(adView, render);
        nativeAd.prepare(adView, render.clickViews, null);
    }

    /**
     * Runs once per overlay, because the parent check stops a second run. It removes the overlay,
     * destroys the ad, reports the close, calls onAdClose, then preloads the next ad.
     */
    private void closeAd(ViewGroup content, View adLayout, NativeAd nativeAd, NativeCallback callback) {
        if (adLayout.getParent() == null) {
            return;//已经关闭
        }
        content.removeView(adLayout);
        nativeAd.destory();
        BehaviorAnalysis.onAdShowEnd("原生", "原生开屏", "", "关闭", null);
        callback.onAdClose();

        //预加载下一次的广告
        Context context = mWeakReference != null ? mWeakReference.get() : null;
        if (context != null) {
            loadAd(context);
        }
    }

    /**
     * 开屏样式：大图铺满，底部标题和广告标识
     */
    private static class SplashRender implements ATNativeAdRenderer<CustomNativeAd> {
        /**
         * Views that prepare registers as clickable. The list is refilled on each render.
         */
        final List<View> clickViews = new ArrayList<>();

        @Override
        public View createView(Context context, int networkType) {
            // An empty container; renderAdView adds the image, title and logo.
            return new FrameLayout(context);
        }

        @Override
        public void renderAdView(View view, CustomNativeAd ad) {
            FrameLayout layout = (FrameLayout) view;
            Context context = view.getContext();
            // Cleared so repeated renders do not pile up stale click targets.
            clickViews.clear();

            ATNativeImageView imageView = new ATNativeImageView(context);
            // Falls back to the icon when the ad has no main image URL.
            imageView.setImage(TextUtils.isEmpty(ad.getMainImageUrl()) ? ad.getIconImageUrl() : ad.getMainImageUrl());
            layout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            TextView titleView = new TextView(context);
            titleView.setText(ad.getTitle());
            titleView.setGravity(Gravity.CENTER);
            layout.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            ImageView logoView = new ImageView(context);
            logoView.setImageResource(R.drawable.ad_logo);
            layout.addView(logoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

            // Only the image and title take clicks; the logo does not.
            clickViews.add(imageView);
            clickViews.add(titleView);
        }
    }
}
