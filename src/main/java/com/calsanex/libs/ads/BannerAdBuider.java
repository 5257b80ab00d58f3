package com.calsanex.libs.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsanex.libs.ads.util.AdErrorToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerAdBuider
{
    public static final int MAX_BANNER_COUNT = 2;
    private static final String TAG = "AD-BANNER";
    private static final int UPDATE_INTRVAL = 20000;
    private static final int LOAD_AD_INTRVAL = 1000;
    private static List<BaseBannerAd> mAdlist = new ArrayList<>();
    private static WeakReference<Activity> mWeakReference;
    private static LinearLayout linearLayout = null;
    private static int bannerGravity = Gravity.TOP;
    private static  View.OnClickListener targetListener;
    private static Timer mUpdateTimer ;
    private static ImageView imageView =null;
    private static int LOAD_CURRENT = 0;
    private static int MAX_TRY_COUNT = 5;
    private static int RESUME_TIME = 20000;

    public static void setCloseResumeTime(int sec)
    {
        RESUME_TIME =sec;
    }

    public static void build(Activity activity, LinearLayout layout , View.OnClickListener closeEvent ,int gravity)
    {
        Log.d("进程检测", "BannerAdBuider build: "+AdsHelper.getProcessName(activity));
        if (gravity == 1)
        {
            bannerGravity = Gravity.TOP;
        }
        else
        {
            bannerGravity = Gravity.BOTTOM;
        }
        targetListener = closeEvent;
        mWeakReference = new WeakReference<>(activity);
        linearLayout = layout;
        LOAD_CURRENT =0 ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clear();
                loadAd();
            }
        });
    }

    private static void loadAd()
    {
        Log.d("进程检测", "BannerAdBuider loadAd: "+AdsHelper.getProcessName(mWeakReference.get()));
        final Activity mActivity = mWeakReference.get();
        if (mActivity == null)
        {
            return;//界面已回收
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!mActivity.isFinishing())
                {
                    BannerLaodCall callback = new BannerLaodCall() {
                        @Override
                        public void loadOk(BaseBannerAd ad) {
                            mAdlist.add(ad);
                            LOAD_CURRENT =0;
                            loadOnce();
                            if (mAdlist.size() >= MAX_BANNER_COUNT ) {
                                showBanners();
                            }

                        }

                        @Override
                        public void loadErr(BaseBannerAd ad) {
                            ad.destroy();
                            loadOnce();
                        }
                    };

                    if (mAdlist.size() % 2 != 0)
                    {
                        new NativeBannerAd(mActivity, AdsHelper.data.NBANNER, callback,
                                linearLayout, bannerGravity);
                    }
                    else
                    {
                        new BannerAd(mActivity, AdsHelper.data.BANNER, callback,
                                linearLayout, bannerGravity);
                    }

                }
                else
                {
                    clear();
                }
            }
        });
    }

    private static void  loadOnce()
    {
        if (LOAD_CURRENT >= MAX_TRY_COUNT)
        {
            LOAD_CURRENT =0;
            AdErrorToast.show(mWeakReference.get(),"加载失败超过最大重试次数请检测广告源是否正确", "横幅广告加载失败");
            Log.d(TAG,"loadOnce: 加载失败超过最大重试次数请检测广告源是否正确");
            clear();
            return;
        }

        if (mAdlist.size() < MAX_BANNER_COUNT)
        {
            Timer timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            loadAd();
                        }
                    },LOAD_AD_INTRVAL);
        }

        LOAD_CURRENT++;
    }

    public static void showBanners()
    {
        try
        {
            mWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdlist.size() < MAX_BANNER_COUNT)
                        return;

                    showAds();
                }
            });

        }
        catch (Exception e)
        {
            Log.e(TAG,"showBanners: ERR");
            e.printStackTrace();
        }
    }

    public static void destoryAds()
    {
        try
        {
            stopAutoUpdate();
            mWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (linearLayout != null)
                    {
                        linearLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG,"destoryAds: ERR");
            e.printStackTrace();
        }
    }

    public static void showAds()
    {
        if (linearLayout != null)
        {
            linearLayout.setVisibility(View.VISIBLE);
            if (linearLayout.getChildCount() < 3)
                createNoAdButton();
        }
    }

    private static void createNoAdButton()
    {
        imageView = new ImageView(mWeakReference.get());
        int ps = dip2px(30, mWeakReference.get());
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ps,ps);
        params.gravity = bannerGravity;
        imageView.setImageResource(R.drawable.btn_close);
        imageView.setLayoutParams(params);
        linearLayout.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destoryAds();
                autoUpdate(RESUME_TIME);
                targetListener.onClick(v);

            }
        });
        autoUpdate();

    }

    private static void clear()
    {
        for (BaseBannerAd currentAd  : mAdlist)
        {
            currentAd.destroy();
        }
        mAdlist.clear();
        if (BannerAdBuider.imageView != null)
        {
            BannerAdBuider.imageView.clearAnimation();
        }
        if (linearLayout != null)
        {
            linearLayout.removeAllViews();
        }
    }

    private static int dip2px(float dpValue, Activity activity) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static void update()
    {
        if (mWeakReference.get() != null)
        {
            mWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (linearLayout != null)
                    {
                        clear();
                        loadAd();
                    }

                }
            });
        }
    }

    private static void stopAutoUpdate()
    {
        if (mUpdateTimer != null)
        {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
    }

    private static void autoUpdate()
    {
        stopAutoUpdate();
        mUpdateTimer =  new Timer();
        mUpdateTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        update();
                    }
                },UPDATE_INTRVAL);
    }

    private static void autoUpdate(int sec)
    {
        stopAutoUpdate();
        mUpdateTimer =  new Timer();
        mUpdateTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        update();
                    }
                },sec);
    }


    public static void stepContext(Activity context)
    {
        mWeakReference = new WeakReference<>(context);
    }
}
