/*
 * Full-screen activity that loads the splash ad whose placement comes from AdsHelper.data.SPLASH
 * into a container sized to the full screen width and 85% of its height. It shows the ad once
 * loaded, and finishes on dismissal, on a no-ad error, or when the ad field has been cleared.
 * Show, click, close and error events are sent to BehaviorAnalysis, and the Back and Home keys are
 * consumed while it runs.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.util.HashMap;

public class SplashAdActivity extends Activity {

    final String TAG = "AD-SplashAd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad_show);

        Log.d("进程检测", "SplashAdActivity: " + AdsHelper.getProcessName(this));
        FrameLayout container = (FrameLayout) findViewById(R.id.splash_ad_container);
        ViewGroup.LayoutParams vl = container.getLayoutParams();
        // Example: a 1080x2400 screen gives a container of 1080 by 2040 pixels, since 2400 * 0.85
        // = 2040 is truncated to an int.
        vl.width = getResources().getDisplayMetrics().widthPixels;
        double height = getResources().getDisplayMetrics().heightPixels;
        height = height*0.85;
        vl.height = (int)(height);
        String placementId = AdsHelper.data.SPLASH;
        // The local extras are passed as null; the trailing 5000 is passed to the SDK constructor
        // along with the listener.
        this.splashAd = new ATSplashAd(this, placementId, null, new ATSplashAdListener() {
            @Override
            public void onAdLoaded() {
                // splashAd is nulled in onDestroy, so a load that completes after destruction
                // finishes the activity instead of showing into it.
                if (splashAd == null) {
                    finish();
                } else {
                    splashAd.show(SplashAdActivity.this, container);
                }
            }

            @Override
            public void onNoAdError(AdError errorCode) {
                Log.e(TAG, "onNoAdError: " + errorCode.toString());
                AdErrorToast.show(SplashAdActivity.this, errorCode, SplashAdActivity.class);
                errorCode.printStackTrace();
                HashMap<String, Object> error = new HashMap<String, Object>();
                error.put("code", errorCode.getCode());
                error.put("desc", errorCode.getDesc());
                error.put("platformCode", errorCode.getPlatformCode());
                error.put("platformMSG", errorCode.getPlatformMSG());
                BehaviorAnalysis.onAdShowEnd("开屏", "", "", "错误", error);
                // With no ad to show, the activity closes so the app can continue past the splash.
                finish();
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Log.d(TAG, "onAdShow: " + entity.toString());
                BehaviorAnalysis.onAdShow("开屏","","",null);
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                Log.d(TAG, "onAdClick: " + entity.toString());
                BehaviorAnalysis.onAdButtonClick("开屏","","",null);
            }

            @Override
            public void onAdDismiss(ATAdInfo entity) {
                Log.d(TAG, "onAdDismiss: " + entity.toString());
                BehaviorAnalysis.onAdShowEnd("开屏","","","关闭",null);
                finish();
            }
        }, 5000);
        splashAd.loadAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so the user cannot leave the splash with them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    ATSplashAd splashAd;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes a late onAdLoaded finish the activity rather than show the ad.
        splashAd = null;
    }
}
