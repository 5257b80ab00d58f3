/*
 * Sends JSON POST requests to the host that UUtils.getMetaValue returns for the key api_host, and
 * wraps them for login, logging, visit tracking and game-list download. post starts a new thread
 * for each request and reports through an optional HttpResponseCall; the other methods build
 * payloads with fastjson and hand them to post. onResume and onPause share the static sendTime and
 * stayMillis fields, so each call reports the time since the previous one, and onPause also
 * credits that time to CountGameTime. androidLogin and allYYGamedata store their results in
 * DataManager and GameUtil.
 */
package com.example.littleGame.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    private static final String TAG = "HttpUtils";

    private static long sendTime = 0;
    private static int stayMillis = 0;

    /**
     * The full URL is the configured host plus api, and data is sent as the body string. Any
     * exception while building or starting the request is passed to callback.onError. A null
     * callback is allowed; results are then only logged.
     */
    public static void post(final String api, final String data, final HttpResponseCall callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpUtils.postString()
                            .url(UUtils.getMetaValue(GameUtil.getInstance().getContext(), "api_host") + api)
                            .content(data)
                            .build()
                            .execute(new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response) throws Exception {
                                    // The body is read as text, so onResponse receives the raw
                                    // string and callers parse it themselves.
                                    return response.body().string();
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    Log.e(TAG, "onError: ", e);
                                    if(callback != null){
                                        callback.onError(e);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    Log.d(TAG, "sendCollectInfo onResponse: " + o.toString());
                                    if(callback != null){
                                        callback.onResponse(o);
                                    }
                                }
                            });
                }catch (Exception e){
                    Log.e(TAG, "post: api:" + api, e);
                    if(callback != null){
                        callback.onError(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Fire-and-forget log entry carrying the user id, the current game id and a fixed type value;
     * with a null callback, failures are only logged by post.
     */
    public static void sendCollectInfo(){
        GameUtil gameUtil = GameUtil.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("version", "1.0.0");
        params.put("userid", UUtils._openid);
        params.put("type", 5);
        params.put("yy_game_name", gameUtil.getAppId());
        String json = JSON.toJSONString(params);
        post("/erge_api.php?act=add_log", json, null);
    }

    /**
     * The first call only records the current time and returns stayMillis, which is still 0. Each
     * later call returns the milliseconds since the previous call and moves sendTime forward; e.g.
     * calls at 1000 and then at 61000 return 0 and then 60000. The interval is stored as an int.
     */
    private static int getStayorleaveSecond(){
        if(sendTime == 0){
            sendTime = System.currentTimeMillis(); //获取当前系统时间
        }else{
            long now = System.currentTimeMillis(); //获取当前系统时间
            stayMillis = (int) (now - sendTime);
            sendTime = now;
        }
        return stayMillis;
    }

    private static String getOnShowHideData(String content){

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_type", 1);
        params.put("userid", UUtils._openid);
        params.put("content", content);
        params.put("stayorleave_second", getStayorleaveSecond());
        params.put("device_token", DataManager.getInstance().getPushTokenOnce());
        return JSON.toJSONString(params);
    }

    /**
     * The payload, and with it the interval, is built even for non-H5 games, so the next onPause
     * still measures from this call.
     */
    public static void onResume(){
        String data = getOnShowHideData("onshow");
        if(GameUtil.getInstance().isH5Game()){
            post("/api.php?act=add_userkey_log", data, null);
        }
    }

    /**
     * For every game type, the time since the last show or hide event is credited to the current
     * app id in whole seconds; e.g. 90500 ms becomes 90.
     */
    public static void onPause(){
        String data = getOnShowHideData("onhide");

        try{
            // The payload is parsed again only to read back the interval that getOnShowHideData
            // stored in it.
            JSONObject object = new JSONObject(data);
            long time = object.optLong("stayorleave_second");
            GameUtil gameUtil = GameUtil.getInstance();
            String appId = gameUtil.getAppId();
            CountGameTime.getInstance().AddGameTime(appId, time / 1000);
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(GameUtil.getInstance().isH5Game()){
            post("/api.php?act=add_userkey_log", data, null);
        }
    }

    /**
     * If DataManager already holds a login, the cached data is returned synchronously and no
     * request is sent. Otherwise the device-info JSON is rewritten by plain text replacement:
     * every "openid" becomes "userid" and a version field is inserted before every closing brace,
     * e.g. {"openid":"x"} becomes {"userid":"x","version":"1.0.0"}.
     */
    public static void androidLogin(final HttpResponseCall call){

        if(DataManager.getInstance().isAndroidLogin()){
            if(call != null){
                call.onResponse(DataManager.getInstance().getAndroidLoginData());
            }
            return;
        }

        String param = UUtils.get_android_info(GameUtil.getInstance().getContext())
                .replace("openid", "userid")
                .replace("}",
                        String.format(",\"%s\":\"%s\"}", "version", "1.0.0"));
        Log.d(TAG, "androidLogin: " + param);
        post("/api.php?act=yykj_login_android", param, new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                // The login data is stored before the caller is notified, so later calls take the
                // cached path.
                DataManager.getInstance().setLoginData(data);
                if(call != null){
                    call.onResponse(data);
                }
            }

            @Override
            public void onError(Exception err) {
                if(call != null){
                    call.onError(err);
                }
            }
        });
    }

    //获取所有游戏数据并保存
    public static void allYYGamedata(final HttpResponseCall callback){
        // Flattens each category's list into maps with the keys id, name, imgurl, downUrl, version
        // and type, where type is the category key. The list is then stored as JSON in GameUtil
        // and as objects in DataManager before the callback runs. A nonzero errcode or any parse
        // error goes to onError with nothing stored. callback is called without a null check, so
        // it must be non-null.
        post("/erge_api.php?act=get_all_yy_games", "{\"type\":1,\"app_id\":\"YOUR_APP_ID\",\"version\":\"1.1.14\"}", new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                try {
                    List<Map<String,String>> maps = new ArrayList<>();

                    JSONObject json = new JSONObject(data.toString());
                    int errcode = json.getInt("errcode");
                    if (errcode == 0){
                        JSONObject dataObj = json.getJSONObject("data");
                        JSONObject category = dataObj.getJSONObject("categorys");
                        Log.d("onResponse", "onResponse: " + category);
                        Iterator<String> keys = category.keys();
                        while (keys.hasNext())
                        {
                            String key = keys.next();
                            JSONObject obj = category.getJSONObject(key);
                            String type = key;
                            JSONArray gameuntiArray = obj.getJSONArray("list");
                            for( int i = 0; i < gameuntiArray.length(); i++){
                                JSONObject gameunit = gameuntiArray.getJSONObject(i);
                                Map<String, String> temp = new HashMap<>();
                                // getString throws when a field is missing, which abandons the
                                // whole list through the catch below.
                                temp.put("id", gameunit.getString("game_name"));
                                temp.put("name", gameunit.getString("real_name"));
                                temp.put("imgurl", gameunit.getString("pic_url"));
                                temp.put("downUrl", gameunit.getString("down_url"));
                                temp.put("version", gameunit.getString("version"));
                                temp.put("type", type);
                                maps.add(temp);
                            }
                        }

                        GameUtil gameUtil = GameUtil.getInstance();
                        gameUtil.setNavigateList(JSON.toJSONString(maps));
                        DataManager.getInstance().setNavigateList(maps);
                        callback.onResponse(data);
                    }else{
                        callback.onError(new Exception("errcode: " + errcode));
                    }
                } catch (Exception e) {
                    Log.e("HttpUtils.allYYGamedata", "ERROR : ", e);
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception err) {
                callback.onError(err);
            }
        });
    }

    public static void checkOppoGameToken(final String userid, final String token){
    }
}
