// 替身 (stand-in) of the TopOn ads SDK: a splash ad; loadAd reports loaded on the main looper
// (or AdError 4001 while ATSDK.setTestNoFill is on); show puts a plain view into the container,
// then reports show and dismiss.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private boolean ready = false;

    /** defaultRequestInfo：调用方只传 null */
    public ATSplashAd(Context context, String placementId, Object defaultRequestInfo, ATSplashAdListener listener, int fetchAdTimeout) {
        // fetchAdTimeout is ignored, so loading never times out here, unlike the real SDK.
        this.placementId = placementId;
        this.listener = listener;
    }

    public ATSplashAd(Context context, String placementId, Object defaultRequestInfo, ATSplashAdListener listener) {
        this(context, placementId, defaultRequestInfo, listener, 5000);
    }

    public void loadAd() {
        ATSDK.postLoad(() -> {
            ready = true;
            listener.onAdLoaded();
        }, error -> listener.onNoAdError(error));
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity, ViewGroup container) {
        if (!ready) {
            return;
        }
        ready = false;
        TextView adView = new TextView(activity);
        adView.setText("广告");
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ATAdInfo info = new ATAdInfo(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow(info);
            listener.onAdDismiss(info);
        });
    }
}
