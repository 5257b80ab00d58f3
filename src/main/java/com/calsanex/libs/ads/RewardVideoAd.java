/*
 * Wraps one shared rewarded-video ad and reports the outcome of each play to a bridge completion
 * handler as a result-code string. The public loadVideoAd only preloads. showVideoAd either shows
 * an ad that is already ready, or raises the s_needShow flag and loads, so that the load listener
 * shows the ad when it arrives. resultCode is reset to Fail for each play and becomes Success only
 * when onReward fires, and it is sent when the ad closes. All state is static, so there is one ad
 * and one pending handler at a time.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.calsanex.libs.ads.model.ResultCodes;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.util.HashMap;

import wendu.dsbridge.CompletionHandler;

public class RewardVideoAd {
    private static final String TAG = "AD-RewardVideoAd";
    /**
     * Pending bridge callback, set by the three-argument showVideoAd and cleared by
     * sendVideoReward after one completion; a result that arrives with no handler is only logged.
     */
    private static CompletionHandler<String> mHandler = null;

    public static void loadVideoAd(Context context, String placementId){
        Log.d("进程检测", "loadVideoAd: " + AdsHelper.getProcessName(context));
        Log.d(TAG, "loadVideoAd only load placementId:" + placementId);
        // Resetting the flag to 0 marks this as a preload, so the load listener will not show the
        // ad when it arrives.
        s_needShow = 0;
        loadVideoAd(placementId, s_needShow, context);
    }

    public static void showVideoAd(Context context, String placementId){
        Log.d("进程检测", "showVideoAd: " + AdsHelper.getProcessName(context));
        s_needShow = 0;
        Log.d(TAG, "showVideoAd placementId:" + placementId);
        // When the previously loaded ad is still ready, it is reused instead of building a new ad
        // object.
        if(mRewardVideoAd!=null&&mRewardVideoAd.isAdReady()){
            Log.d(TAG, "mRewardVideoAd.isAdReady show");
            resultCode = ResultCodes.Fail.getCode();//新的一次播放, 收到奖励回调才算成功
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Showing must happen on the UI thread, and the cast requires the caller to
                    // pass an Activity as context.
                    mRewardVideoAd.show((Activity)context);
                }
            });
        }else{
            // The id is only checked when a load is needed; an empty id completes the handler with
            // Error at once.
            if (placementId == null || placementId.isEmpty()){
                Log.d(TAG, "showVideoAd: placementId empty");
                sendVideoReward(ResultCodes.Error.getCode());
                return;
            }
            // Flag 1 asks the load listener, or the ready check at the end of the private
            // loadVideoAd, to show the ad once it is ready; the flag is then reset to 0, so the ad
            // is shown only once.
            s_needShow = 1;
            Log.d(TAG, "loadVideoAd: again");
            loadVideoAd(placementId, s_needShow, context);
        }
    }

    public static void showVideoAd(Context context, String placementId, CompletionHandler<String> handler){
        // The handler is stored before showing so that every later callback of this play can
        // complete it; any earlier pending handler is replaced without being completed.
        setHandle(handler);
        showVideoAd(context, placementId);
    }

    private static void setHandle(CompletionHandler<String> handler){mHandler = handler;}

    /**
     * Each call replaces mRewardVideoAd with a new ad object and listener; needShow is only
     * logged, and all decisions read the static s_needShow.
     */
    private static void loadVideoAd(String placementId, int needShow, Context context){
        Log.d(TAG, "loadVideoAd: needShow" + needShow);
        mRewardVideoAd = new ATRewardVideoAd(context, placementId);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "onRewardedVideoAdLoaded: ");
                // Example: showVideoAd with no ready ad sets s_needShow to 1, the load then
                // completes, and this branch shows the ad and clears the flag; after a preload the
                // flag stays 0 and nothing is shown.
                if (s_needShow == 1 && mRewardVideoAd.isAdReady()){
                    Log.d(TAG, "s_needShow, RewardVideoAd Ready show");
                    s_needShow = 0;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRewardVideoAd.show((Activity)context);
                        }
                    });
                }

            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                HashMap<String, Object> error = new HashMap<String, Object>();
                error.put("code", errorCode.getCode());
                error.put("desc", errorCode.getDesc());
                error.put("platformCode", errorCode.getPlatformCode());
                error.put("platformMSG", errorCode.getPlatformMSG());
                BehaviorAnalysis.onAdShowEnd("视频广告","","","错误",error);

                Log.e(TAG, "onRewardedVideoAdFailed: " + errorCode.toString());
                AdErrorToast.show(context, errorCode, RewardVideoAd.class);
                // Only a pending show reports the load failure to the handler; a failed preload is
                // only logged, toasted and sent to analytics.
                if (s_needShow == 1) {
                    s_needShow = 0;
                    sendVideoReward(ResultCodes.Error.getCode());
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.d(TAG, "onRewardedVideoAdPlayStart: " + entity.toString());
                BehaviorAnalysis.onAdShow("视频广告","","",null);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.d(TAG, "onRewardedVideoAdPlayEnd: " + entity.toString());
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                Log.e(TAG, "onRewardedVideoAdPlayFailed: " + "errorCode: " + errorCode.toString() + " ATAdInfo : " + entity.toString());
                errorCode.printStackTrace();
                // A play failure completes the handler with Error, whatever resultCode holds.
                sendVideoReward(ResultCodes.Error.getCode());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.d(TAG, "onRewardedVideoAdClosed: " + entity.toString());
                // The close callback sends Fail unless onReward fired during this play; for
                // example, closing before the reward is granted yields Fail.
                sendVideoReward(resultCode);
                BehaviorAnalysis.onAdShowEnd("视频广告","","","关闭",null);
            }

            @Override
            public void onReward(ATAdInfo entity) {
                // A reward only marks success; the result is reported when the ad closes.
                resultCode = ResultCodes.Success.getCode();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.d(TAG, "onRewardedVideoAdPlayClicked: " + entity.toString());
                BehaviorAnalysis.onAdButtonClick("视频广告","","",null);
            }
        });
        // The reset here keeps a Success from an earlier play from carrying over to the next one.
        resultCode = ResultCodes.Fail.getCode();
        // If the new object already reports ready and a show is pending, it is shown now;
        // otherwise load() runs and onRewardedVideoAdLoaded decides whether to show.
        if(mRewardVideoAd.isAdReady() && s_needShow == 1){
            Log.d(TAG, "RewardVideoAd Ready show");
            s_needShow = 0;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.show((Activity)context);
                }
            });
        }else{
            Log.d(TAG, "RewardVideoAd not Ready load");
            mRewardVideoAd.load();
        }
    }

    private static void addSetting(){
    }

    public static void sendVideoReward(int result) {
        Log.d(TAG, "sendVideoReward: result " + result);
        // Each handler is completed at most once: it is cleared after use, so a later close or
        // failure callback does not complete it again.
        if (mHandler != null) {
            mHandler.complete(String.valueOf(result));
            mHandler = null;
        }
    }

    /**
     * Shared ad object, replaced on every private loadVideoAd call.
     */
    public static ATRewardVideoAd mRewardVideoAd;
    /**
     * Starts at -1, but every public entry sets it to 0 before use; 1 means "show as soon as
     * loaded".
     */
    private static int s_needShow = -1;
    /**
     * Result sent to the handler when the ad closes.
     */
    private static int resultCode = ResultCodes.Fail.getCode();
}
