package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.util.HashMap;

public class BannerAd extends BaseBannerAd {

    private LinearLayout linearLayout;
    private ATBannerView mBannerView;
    private final String TAG = "AD-BANNER";
    private BannerAd instance = this;

    public BannerAd(final Activity context, final String placementId, final BannerLaodCall laodCall, final LinearLayout linear, final int gravity)
    {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerView = new ATBannerView(context);
                mBannerView.setBannerAdListener(new ATBannerListener() {
                    @Override
                    public void onBannerLoaded() {
                        Log.d(TAG, "onBannerLoaded:");
                        laodCall.loadOk(instance);
                    }

                    @Override
                    public void onBannerFailed(AdError adError) {
                        AdErrorToast.show(context,adError, "横幅广告");
                        Log.e(TAG, "onBannerFailed: "+adError.toString());
                        laodCall.loadErr(instance);
                        adError.printStackTrace();
                        HashMap<String, Object> extras = new HashMap<>();
                        extras.put("code",adError.getCode());
                        extras.put("desc",adError.getDesc());
                        extras.put("platformCode",adError.getPlatformCode());
                        extras.put("platformMSG",adError.getPlatformMSG());
                        BehaviorAnalysis.onAdShowEnd("横幅","","","错误",extras);
                    }

                    @Override
                    public void onBannerClicked(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onBannerClicked: "+atAdInfo.toString());
                        BehaviorAnalysis.onAdButtonClick("横幅","","",null);
                        BannerAdBuider.destoryAds();
                    }

                    @Override
                    public void onBannerShow(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onBannerShow: "+atAdInfo.toString());
                        BehaviorAnalysis.onAdShow("横幅","","",null);
                    }

                    @Override
                    public void onBannerClose(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onBannerClose: ");
                        BehaviorAnalysis.onAdShowEnd("横幅","","","关闭",null);
                    }

                    @Override
                    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onBannerAutoRefreshed: "+atAdInfo.toString());
                    }

                    @Override
                    public void onBannerAutoRefreshFail(AdError adError) {
                        Log.e(TAG, "onBannerAutoRefreshFail: "+adError.toString());
                        adError.printStackTrace();
                    }
                });

                linearLayout = linear;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                //小屏幕手机广告适配
                int newWidth = displayMetrics.widthPixels/2 - dip2px(50, context)/2;
                Configuration configuration = context.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { //land
                    RelativeLayout.LayoutParams activityLayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                    activityLayoutParams.width = displayMetrics.widthPixels * 6 / 10;
                    linearLayout.setLayoutParams(activityLayoutParams);
                    newWidth =displayMetrics.widthPixels * 6 / 10 / 2 - dip2px(50, context)/2;
                }

                mBannerView.setPlacementId(placementId);
                mBannerView.loadAd();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth,dip2px(50, context));
                params.gravity = gravity;
                mBannerView.setLayoutParams(params);
                linearLayout.addView(mBannerView);
            }
        });
    }

    @Override
    public void destroy()
    {
        if (mBannerView != null) {
            linearLayout.removeView(mBannerView);
            mBannerView.destroy();
        }
    }
}
