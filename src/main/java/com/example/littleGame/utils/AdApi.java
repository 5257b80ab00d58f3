/*
 * Bridges calls from the game's JavaScript in a DWebView to native Android features: rewarded
 * video and interstitial ads, clipboard, album saving, analytics events, mini-game data,
 * downloads, payment results and device information. Every method takes the bridge's argument
 * object, and the methods that read fields from it cast it to org.json.JSONObject. Many methods
 * cast the stored context to BaseActivity or Activity, so the context given to the constructor
 * must be a BaseActivity. Ad provider choice, online mode, agreement status and VIP flags come
 * from the GameUtil singleton, and mini-game data lives in DataManager. Ad work is posted to the
 * UI thread because JavascriptInterface calls arrive on a separate bridge thread.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.orhanobut.logger.Logger;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.model.DeviceInfo;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class AdApi {
    /**
     * Host context, cast to BaseActivity or Activity in most methods, so a plain Context here
     * would make those calls throw ClassCastException.
     */
    Context mContent;
    Handler mHandler;

    /**
     * Also hands the context to the GameUtil singleton, so the shared GameUtil works with the same
     * activity as this bridge.
     */
    public AdApi(Context context,  Handler mHandler) {
        this.mContent = context;
        this.mHandler = mHandler;
        GameUtil.getInstance().setContext(context);
    }


    /**
     * Preloads a rewarded video ad on the UI thread. The ad id depends on the requested
     * orientation: landscape gets one id, and every other orientation gets the other. Nothing is
     * loaded unless GameUtil enables the provider branch, and the argument is ignored.
     */
    @JavascriptInterface
    public void loadVideoAd(Object msg) throws JSONException {
        BaseActivity activity = (BaseActivity) mContent;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String adId = "";
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    adId = "b60ed316a1a389";
                }else{
                    adId = "b60ed316a66c56";
                }

                if(GameUtil.getInstance().isUseToponAds()){
                    ReflectionCallUtil.loadVideoAd((Activity)mContent,adId);
                }

            }
        });


    }

    /**
     * Shows a rewarded video and reports through handler. Outside the online version it completes
     * at once with "1" and shows no ad.
     */
    @JavascriptInterface
    public void showVideoAd(Object msg, CompletionHandler<String> handler) throws JSONException {

        if(!GameUtil.getInstance().isOnlineVersion()){
           handler.complete("1");
            return;
        }

        BaseActivity activity = (BaseActivity) mContent;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String adId = "";
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    adId = "b60ed316a1a389";
                }else{
                    adId = "b60ed316a66c56";
                }


                // GameUtil's provider flag picks one of two reflective show paths, and only the
                // first of them receives the orientation-based id.
                if(GameUtil.getInstance().isUseToponAds()){
                    ReflectionCallUtil.showVideoAd((Activity)mContent,adId,handler);
                }else{
                    ReflectionCallUtil.OPShowVideoAd((Activity)mContent,handler);
                }

                // Runs after either branch and receives the same handler as the branch that just
                // ran.
                ReflectionCallUtil.HubShowRewardVideoAd((Activity)mContent,handler);

            }
        });


    }




    /**
     * Preloads an interstitial only when GameUtil enables interstitials. Unlike the video methods,
     * it runs directly on the calling bridge thread rather than being posted to the UI thread.
     */
    @JavascriptInterface
    public void loadInterstitial(Object msg) throws JSONException {
        if(!GameUtil.getInstance().isOpenInterstitialAd()){
            return;
        }
        String adId = "";
        if (((BaseActivity)mContent).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            adId = "b60ed316ab30d3";
        }else{
            adId = "b60ed316b0a9a3";
        }

        if(GameUtil.getInstance().isUseToponAds()){
            ReflectionCallUtil.loadInterstitialAd((Activity)mContent,adId);
        }



    }

    /**
     * Returns early when interstitials are disabled. Otherwise it shows one through one of two
     * reflective paths chosen by the provider flag, then also calls HubShowIntersitialAd.
     */
    @JavascriptInterface
    public void showInterstitial(Object msg) throws JSONException {

        if(!GameUtil.getInstance().isOpenInterstitialAd()){
            return;
        }

        String adId = "";
        if (((BaseActivity)mContent).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            adId = "b60ed316ab30d3";
        }else{
            adId = "b60ed316b0a9a3";
        }


        if(GameUtil.getInstance().isUseToponAds()){
            ReflectionCallUtil.showInterstitialAd((Activity)mContent,adId);

        }else{
            ReflectionCallUtil.OPShowInterstitialAd((Activity)mContent);
        }

        ReflectionCallUtil.HubShowIntersitialAd((Activity)mContent);
    }

    /**
     * Copies the "content" field to the clipboard through UUtils. A missing field makes getString
     * throw JSONException back to the bridge.
     */
    @JavascriptInterface
    public void setPtimatyClip(Object mag) throws JSONException{
        JSONObject jsonObject = (JSONObject)mag;
        String content = jsonObject.getString("content");
        UUtils.setPtimatyClip(mContent,content);
    }

    /**
     * Returns device info as a string: the reduced form from get_android_info_temp until the user
     * agreement is confirmed, and the full form afterwards. isHasOpenId is read before that check,
     * so a missing field throws even before agreement. A non-numeric value throws
     * NumberFormatException once the full form is requested.
     */
    @JavascriptInterface
    public String get_android_info(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject)msg;
        String isHasOpenId = jsonObject.getString("isHasOpenId");

        String result;

        if(!GameUtil.getInstance().isConfirmUserAgreement()){
            result = UUtils.get_android_info_temp(mContent);
        }else{
            result = UUtils.get_android_info(mContent,Integer.parseInt(isHasOpenId));
        }

        Logger.i(result);

        return result;

    }

    @JavascriptInterface
    public void nativeAdHide(Object msg) throws JSONException {
    }

    @JavascriptInterface
    public void nativeAdShow(Object msg) throws JSONException{
    
    }

    @JavascriptInterface
    public void createNaviteAd(final Object obg) throws JSONException {



    }

    @JavascriptInterface
    public void loadNaviteAd(Object obg) throws JSONException {
       
    }

    @JavascriptInterface
    public void showNativeAd(Object obg) throws JSONException {
        
    }

    @JavascriptInterface
    public void updateNaviteAd(Object obg) throws JSONException {
       
    }

    @JavascriptInterface
    public void setNaviteAdOnLoad(Object obg, final CompletionHandler<String> handler) throws JSONException {
       
    }

    @JavascriptInterface
    public void setNaviteAdOnError(Object obg, final CompletionHandler<String>handler) throws JSONException {
       
    }

    @JavascriptInterface
    public void destoryNativeAd(Object obg) throws JSONException{
        
    }

    @JavascriptInterface
    public void destroyNativeAd(Object obg) throws JSONException {
        
    }

    @JavascriptInterface
    public void showBanner(Object obg) throws JSONException{
       
    }

    @JavascriptInterface
    public void destroyBanner(Object obg) throws JSONException{
       
    }

    /**
     * Saves the file named by the "path" field to the album and returns UUtils' int result
     * unchanged.
     */
    @JavascriptInterface
    public int saveAlbum(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject)msg;
        String path = jsonObject.getString("path");
        return  UUtils.saveAlbum(mContent,path);

    }

    @JavascriptInterface
    public void  add_userlog(final Object msg) throws JSONException {

    }

    /**
     * Sends an analytics event with evnet_id as the id and event_label as the label, with every
     * space removed (for example "level 3" becomes "level3"). content is parsed by fastjson and
     * cast to Map, so it must be a JSON object string.
     */
    @JavascriptInterface
    public void add_userlog_erge(Object msg) throws JSONException{
        JSONObject obj = (JSONObject) msg;

        String content = obj.getString("content");
        String evnet_id = obj.getString("evnet_id");
        String label = obj.getString("event_label");
        label = label.replace(" ","");
        TCAgent.onEvent(mContent,evnet_id,label,(Map) JSON.parse(content));
        Logger.i(obj.toString());
    }

    /**
     * Parses the "data" string into a GameInfo and stores it in DataManager, and only then asks
     * GameUtil to download mini-game icons.
     */
    @JavascriptInterface
    public void  setMinigameList(Object msg) throws JSONException {
        JSONObject obj = (JSONObject) msg;

        String data = obj.getString("data");
        GameInfo appInfo = com.alibaba.fastjson.JSONObject.parseObject(data,GameInfo.class);
        DataManager.getInstance().addGameInfo(appInfo);

        GameUtil.getInstance().downloadMiniGameIcons();
    }

    /**
     * Looks up the GameInfo for GameUtil's current app id and returns it as JSON. When no entry
     * exists, fastjson serializes the null as the text "null".
     */
    @JavascriptInterface
    public String  getGameInfo(Object msg) throws JSONException {
        GameInfo appInfo = DataManager.getInstance().getGameInfo(GameUtil.getInstance().getAppId());
        String r = JSON.toJSONString(appInfo);
        Logger.json(r);
        return r;
    }

    /**
     * Returns a JSON object with "aid" fixed to a constant string and "id" set to GameUtil's
     * current app id.
     */
    @JavascriptInterface
    public String  getGameInfoFirstGame(Object msg) throws JSONException {
        Map<String,String> map = new HashMap<>();
        map.put("aid","617");
        map.put("id",GameUtil.getInstance().getAppId());
        String r = JSON.toJSONString(map);
        Logger.json(r);
        return r;
    }

    @JavascriptInterface
    public boolean  isNetworkAvailable(Object msg) {
        return UUtils.isNetworkAvailable((BaseActivity)mContent);
    }

    @JavascriptInterface
    public String getApkVersion(Object msg) throws JSONException {
        return "1.0.0";
    }

    /**
     * Passes the "url" field and the bridge handler to GameUtil.downLoadApk, which receives the
     * handler for reporting back to the page.
     */
    @JavascriptInterface
    public void downLoadApk(Object msg, final CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String url = jsonObject.getString("url");

        GameUtil.downLoadApk(mContent,url,handler);

    }

    @JavascriptInterface
    public String getUserId(Object msg)  throws JSONException {
        return "";
    }

    @JavascriptInterface
    public boolean getIsVip(Object msg)  {
        return GameUtil.getInstance().getIsVip();
    }

    @JavascriptInterface
    public boolean getEducationVip(Object msg) {
       return GameUtil.getInstance().getIsEducationVip();

    }
    /**
     * Forwards the boolean "status" to the page by calling the JavaScript handler onPayComplete on
     * GameUtil's DWebView, with no reply callback. The web view must already be stored in
     * GameUtil, or the call throws NullPointerException.
     */
    @JavascriptInterface
    public void notifyPayResult(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject)msg;
        boolean status  = jsonObject.getBoolean("status");

        DWebView dwebView  = GameUtil.getInstance().getmDwebView();
        dwebView.callHandler("onPayComplete", new Object[]{status},null);
    }

    @JavascriptInterface
    public void setPlatformVersion(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject)msg;
        String version = jsonObject.getString("version");
    }

    /**
     * Reads the integer "dc_yy_banner_pos" and passes it to BaseActivity.showBannerAd. A missing
     * or non-integer field throws JSONException.
     */
    @JavascriptInterface
    public void showBannerWithPosType(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject)msg;
        int yyBannerPos = jsonObject.getInt("dc_yy_banner_pos");
        ((BaseActivity)mContent).showBannerAd(yyBannerPos);
    }

    /**
     * Returns the default display's size in physical pixels plus platform "android", under the
     * keys screenWidth, screenHeight and platform (for example 1080, 2340, "android"). The map is
     * serialized twice, once for the log and once for the result.
     */
    @JavascriptInterface
    public String getSystemInfo(Object msg) throws JSONException {

        final DisplayMetrics dm = new DisplayMetrics();

        ((Activity)mContent).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth =  dm.widthPixels;
        int screenHeight =  dm.heightPixels;
        Map<String,Object> map = new HashMap<>();
        map.put("screenWidth",screenWidth);
        map.put("screenHeight",screenHeight);
        map.put("platform","android");

        Logger.json(JSON.toJSONString(map));
        return JSON.toJSONString(map);

    }

    /**
     * Answers through the callback, and a null callback ends the call. Before agreement the
     * callback gets a default DeviceInfo as JSON. After agreement, collection starts on the UI
     * thread, and the collected DeviceInfo's JSON is sent when DeviceInfoCollect calls back. If
     * the context is not an Activity, the callback is never completed.
     */
    @JavascriptInterface
    public void get_android_info_more(Object msg,CompletionHandler<String> callback) throws JSONException {
        if(callback == null){
            return;
        }

        if(!GameUtil.getInstance().isConfirmUserAgreement()){
            callback.complete(JSON.toJSONString(new DeviceInfo()));
            return;
        }

        if(mContent != null) {
            if(mContent instanceof Activity) {
                ((Activity) mContent).runOnUiThread(() -> DeviceInfoCollect.getDeviceInfo(mContent, new DeviceInfoCollect.DeviceInfoCallback() {
                    @Override
                    public void onResult(DeviceInfo deviceInfo) {
                        Logger.json(JSON.toJSONString(deviceInfo));
                        callback.complete(JSON.toJSONString(deviceInfo));
                    }
                }));
            }
        }

    }

    @JavascriptInterface
    public boolean  isApplicationFirstLaunch(Object msg) throws JSONException {
       return GameUtil.getInstance().isApplicationFirstLaunch();
    }

}
