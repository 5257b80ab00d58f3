// 替身 (stand-in) of the TopOn ads SDK: one loaded native ad. renderAdView lets the app's renderer draw
// its content (title and image urls); prepare reports the impression on the main looper and a click on
// any of the click views.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class NativeAd {
    private final ATAdInfo info;
    private final CustomNativeAd content;
    private ATNativeEventListener eventListener;
    private boolean destroyed = false;

    NativeAd(String placementId) {
        info = new ATAdInfo(placementId);
        content = new CustomNativeAd("替身广告",
                "https://ad.example/" + placementId + "/icon.png",
                "https://ad.example/" + placementId + "/main.png");
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        View adView = renderer.createView(view.getContext(), 0);
        view.removeAllViews();
        view.addView(adView);
        renderer.renderAdView(adView, content);
    }

    public void prepare(final ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        if (clickViews != null) {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(v -> {
                    if (!destroyed && eventListener != null) {
                        eventListener.onAdClicked(view, info);
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && eventListener != null) {
                eventListener.onAdImpressed(view, info);
            }
        });
    }

    public void destory() {
        destroyed = true;
    }
}
