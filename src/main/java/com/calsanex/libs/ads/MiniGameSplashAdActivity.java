/*
 * Shows a splash ad in its own activity, but only for portrait. It applies the orientation passed
 * in the intent extras. In portrait it sizes the container to the full screen width and 85% of the
 * height, loads an ATSplashAd for the SPLASH placement held in AdsHelper.data, and shows it as
 * soon as it loads. The activity finishes when no ad is available, when the ad is dismissed, or at
 * once for any other orientation. Leaving with back takes two presses within two seconds.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;

import java.util.HashMap;

public class MiniGameSplashAdActivity extends Activity {
    final String TAG = "AD-SplashAd-MINIGAME";
    ATSplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays 0, which is SCREEN_ORIENTATION_LANDSCAPE, when the intent has no extras, so such a
        // launch finishes at once.
        int dir = 0;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // Whenever the intent carries extras, an Integer "orientation" extra is required here.
            dir = (Integer) args.get("orientation");
            setRequestedOrientation(dir);
        }

        if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == dir) {
            setContentView(R.layout.splash_ad_show);
            //如果使用全屏开屏展示，请不要这么设置。
            final FrameLayout container = (FrameLayout) findViewById(R.id.splash_ad_container);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            // A screen 2000 pixels tall gives a container 1700 pixels tall.
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85D);
            String id = AdsHelper.data.SPLASH;
            splashAd = new ATSplashAd(this, id, null, new ATSplashAdListener() {
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded: ");
                    // The null check covers a load that completes after onDestroy has cleared the
                    // field.
                    if (splashAd != null) {
                        splashAd.show(MiniGameSplashAdActivity.this, container);
                    }
                }

                public void onNoAdError(AdError error) {
                    Log.e(TAG, "onNoAdError: " + error.toString());
                    error.printStackTrace();

                    HashMap<String, Object> para = new HashMap<>();
                    para.put("code", error.getCode());
                    para.put("desc", error.getDesc());
                    para.put("platformCode", error.getPlatformCode());
                    para.put("platformMSG", error.getPlatformMSG());

                    // With no ad to show, the activity closes straight away.
                    MiniGameSplashAdActivity.this.finish();
                }

                public void onAdShow(ATAdInfo entity) {
                    Log.d(TAG, "onAdShow: " + entity.toString());
                }

                public void onAdClick(ATAdInfo entity) {
                    Log.d(TAG, "onAdClick: " + entity.toString());
                }

                public void onAdDismiss(ATAdInfo entity) {
                    Log.d(TAG, "onAdDismiss: " + entity.toString());
                    MiniGameSplashAdActivity.this.finish();
                }
            });
            splashAd.loadAd();
        } else {
            //不是竖屏 (或没有传方向) 时不显示开屏, 直接关闭
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // exitTime starts at 0, so the first press only records the time; a second press within
        // 2000 ms finishes the activity.
        if (System.currentTimeMillis() - (exitTime) > 2000) {
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashAd = null;
    }

    private long exitTime = 0;
}
