package com.calsanex.libs.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.calsanex.libs.ads.util.AdErrorToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

public class AdsHelper
{
    public static AdsData data;
    private static ArrayList<LittleNativeAd> mLittleNativeList = new ArrayList<>();

    public static void initSdk(Context context,String appId,String appKey)
    {
        try
        {
            Log.d("进程检测", "initSdk "+getProcessName(context));
            ATSDK.init(context, appId, appKey);
            ATSDK.setNetworkLogDebug(false);
            //测试检测
            ATSDK.integrationChecking(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void setToastDebug(boolean debug)
    {
        AdErrorToast.setToastDebug(debug);
    }

     public static void initAdArgs(String custom, String banner, String nbanner, String splash , String interstitia , String video, String native1, String native2)
     {
        data = new AdsData(custom,banner,nbanner,splash,interstitia,video,native1,native2);
     }

     public  static void testAd(Activity context, String id)
     {
     }

    /**
     * 显示开屏
     * @param context
     */
    public static void showSplashAdActivity(Activity context)
    {
        Log.d("进程检测", "showSplashAdActivity "+getProcessName(context));
        try
        {
            if (data != null)
            {
                Intent intent = new Intent(context,SplashAdActivity.class);
                context.startActivity(intent);
            }
        }
        catch (Exception e)
        {
            Log.e("AD", "AdsHelper.showSplashAdActivity ERROR "+e.getMessage() );
        }
    }

    /**
     * 初始化并加载自定义开屏
     * @param context
     */
    public static void initNativeSplashAd(Context context)
    {
        Log.d("进程检测", "initNativeSplashAd:" +getProcessName(context));
        NativeSplashAdUtil.getInstance().setContext(context);
        NativeSplashAdUtil.getInstance().loadAd(context);
    }

    /**
     * 显示自定义开屏
     * @param activity
     * @param handler
     */
    public static void showNativeSplashAd(Activity activity, final  CompletionHandler<String> handler)
    {
        try
        {
            if (activity != null && !activity.isFinishing())
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("进程检测", "showNativeSplashAd "+getProcessName(activity));
                        NativeSplashAdUtil.getInstance().showAd(activity,new NativeCallback() {
                            @Override
                            public void onAdClose() {
                                if (handler!=null)
                                {
                                    handler.complete();
                                }
                            }

                            @Override
                            public void onAdError() {
                                if (handler!=null)
                                {
                                    handler.complete();
                                }
                            }
                        });
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.e("ADS", "showNativeSplashAd: ",e );
        }
    }

    private static String getNativeTopOnPlacementID()
    {
        return data.NATIVE2;
    }

    private static void removeLittleNativeAd(LittleNativeAd source)
    {
        for (Iterator<LittleNativeAd> it = mLittleNativeList.iterator(); it.hasNext(); )
        {
            LittleNativeAd nativeAd = it.next();
            if (nativeAd.getOnlyId().equals(source.getOnlyId()))
            {
                it.remove();
            }
        }
    }

    private static LittleNativeAd getLittleNativeAd(String id)
    {
        for (LittleNativeAd source : mLittleNativeList)
        {
            if (source.getOnlyId().equals(id))
            {
                return source;
            }
        }
        return null;
    }

    /**
     * 创建原生
     * @param topMargin
     * @param leftMargin
     */
    public static void createNaviteAd(Activity activity,final String id , final int topMargin, final int leftMargin)
    {
        Log.d("进程检测", "createNaviteAd:"+getProcessName(activity));
        mLittleNativeList.add(new LittleNativeAd(activity,id,topMargin,leftMargin));
    }

    /**
     * 加载原生
     * @param id
     */
    public static void loadNaviteAd(Activity activity,final String id)
    {
        final LittleNativeAd littleNativeAd =getLittleNativeAd(id);
        if (littleNativeAd!=null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    littleNativeAd.loadAd(getNativeTopOnPlacementID());
                }
            });
        }
    }

    /**
     * 变更样式
     * @param id
     * @param topMargin
     * @param leftMargin
     */
    public static void updateNaviteAd(String id,final int topMargin,final int leftMargin)
    {
        LittleNativeAd littleNativeAd =getLittleNativeAd(id);
        if (littleNativeAd!=null)
        {
            littleNativeAd.updateAdStyle(topMargin, leftMargin);
        }
    }

    public static void setNaviteAdOnDestory(String id,final  CompletionHandler<String> handler)
    {
        LittleNativeAd littleNativeAd =getLittleNativeAd(id);
        if (littleNativeAd!=null)
        {
            littleNativeAd.setOnDestoryCallback(handler);
        }
    }

    public static void setNaviteAdOnError(String id,final  CompletionHandler<String> handler)
    {
        LittleNativeAd littleNativeAd =getLittleNativeAd(id);
        if (littleNativeAd!=null)
        {
            littleNativeAd.setOnErrorCallback(handler);
        }
    }

    public static void setNaviteAdOnLoad(String id,final  CompletionHandler<String> handler)
    {
        LittleNativeAd littleNativeAd =getLittleNativeAd(id);
        if (littleNativeAd!=null)
        {
            littleNativeAd.setOnLoadCallback(handler);
        }
    }

    public static void nativeAdShow(String id)
    {
        LittleNativeAd littleNativeAd =getLittleNativeAd(id);
        if (littleNativeAd!=null) {
            littleNativeAd.show();
        }
    }

    public static void nativeAdHide(String id)
    {
        LittleNativeAd littleNativeAd =getLittleNativeAd(id);
        if (littleNativeAd!=null)
        {
            littleNativeAd.hide();
        }
    }

    public static void destoryNativeAd(String id)
    {
        LittleNativeAd littleNativeAd =getLittleNativeAd(id);
        if (littleNativeAd!=null)
        {
            littleNativeAd.destroy();
            removeLittleNativeAd(littleNativeAd);
        }
    }

    /**
     * 开始加载广告 video插屏
     * @param context
     */
    public static void preLoadAds(Activity context,String videoId ,String interstitialId)
    {
        Log.d("进程检测", "preLoadAds:"+getProcessName(context));
        if (!TextUtils.isEmpty(videoId))
        {
            RewardVideoAd.loadVideoAd(context, videoId);
        }

        if (!TextUtils.isEmpty(interstitialId))
        {
            InterstitialAd.loadInterstitial(context, interstitialId);
        }

    }

    public static String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                if (proInfo.pid == android.os.Process.myPid()) {
                    return proInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
