/*
 * Keeps one process-wide store of game entries, a navigate list of string maps, a push token, the
 * parsed login response and native-ad offsets, and answers lookups from them. Lookups by game id
 * check gameList first and fall back to navigateList. Loading or setting the navigate list also
 * merges each entry into gameList, so entries from both sources can be found by id or download
 * URL. Ad config values come from the login response's data.cfg.dynamic_cfg when login data is
 * set, otherwise from GameUtil's cached config or the built-in defaults. Native offsets only exist
 * after the handler from getNativeAdConfigSaveHandler has received JSON.
 */
package com.example.littleGame.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class DataManager {
    private static DataManager instance;

    public static final String DC_BANNER = "dc_banner";
    public static final String DC_IN = "dc_in";
    public static final String DC_GAMECENTER = "dc_a_gamecenter";
    public static final String DC_BANNERTIME = "dc_bannertime";
    public static final String DC_NATIVE = "dc_native";
    public static final String DC_SPLASH = "dc_splash";
    public static final String DC_PB = "dc_pb_store_and_juzhen";
    /**
     * Built-in defaults for the seven ad config keys, returned when neither the login response nor
     * the cached config supplies a value for the key.
     */
    private Map<String, Object> DYNAMIC_CONFIG = new HashMap<String, Object>() {{
        put(DC_BANNER, 2);
        put(DC_SPLASH, 1);
        put(DC_IN, 0);
        put(DC_NATIVE, 0);
        put(DC_BANNERTIME, 20);
        put(DC_GAMECENTER, 1);
        put(DC_PB, 0);
    }};

    private List<GameInfo> gameList = new ArrayList<>();
    private List<Map<String, String>> navigateList = new ArrayList<>();
    private String mPushToken = "";
    /**
     * Set by the first getPushTokenOnce call and never cleared in this class.
     */
    private boolean isGetedPushtoken = false;
    private JSONObject mAndroidLoginData;
    /**
     * Filled by nativeAdConfigSave; lookups use keys of the form "<appId>_ad_nx" and
     * "<appId>_ad_ny".
     */
    private Map<String, Integer> nativeConfig = new HashMap<>();


    /**
     * Lazy singleton; the method is synchronized, so concurrent first calls still create only one
     * instance.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public synchronized void setGameList(List<GameInfo> gameList) {
        this.gameList = gameList;
    }

    /**
     * Merges by id: an existing entry with the same non-null id is updated in place through
     * setGameInfo and the new object is dropped; otherwise it is appended. A new entry whose id is
     * null never matches and is always appended.
     */
    public synchronized void addGameInfo(GameInfo gameInfo) {
        if (gameInfo != null) {
            boolean isExist = false;
            for (GameInfo info : gameList) {
                if (info.getId() != null && info.getId().equals(gameInfo.getId())) {
                    isExist = true;
                    info.setGameInfo(gameInfo);
                    break;
                }
            }
            if (!isExist) {
                gameList.add(gameInfo);
            }
        }
    }

    /**
     * Builds the entry from the keys id, name, imgurl, downUrl and version; any missing key
     * becomes a null field.
     */
    public void addGameInfo(Map<String, String> map) {
        addGameInfo(new GameInfo(map.get("id"), map.get("name"), map.get("imgurl"), map.get("downUrl"), map.get("version")));
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public void savePushToken(String pushToken) {
        mPushToken = pushToken;
    }

    public String getPushToken() {
        return mPushToken;
    }

    /**
     * The first call returns the stored token, which is empty if none was saved yet; every later
     * call returns an empty string, even after a new token is saved.
     */
    public String getPushTokenOnce() {
        if (isGetedPushtoken) {
            return "";
        } else {
            isGetedPushtoken = true;
            return getPushToken();
        }
    }

    /**
     * If the id is only in the navigate list, the name comes from that map's "name" value; an id
     * found in neither list gives null.
     */
    public String getGameName(String id) {
        GameInfo gameInfo = getGameInfo(id);
        return gameInfo != null ? gameInfo.getName() : getGameNameWithNavgate(id);
    }

    public String getGameUrl(String id) {
        GameInfo gameInfo = getGameInfo(id);
        return gameInfo != null ? gameInfo.getDownUrl() : getGameDowlUrlWithNavgate(id);
    }

    public String getVersion(String id) {
        GameInfo gameInfo = getGameInfo(id);
        return gameInfo != null ? gameInfo.getVersion() : getGameVersionWithNavgate(id);
    }

    public GameInfo getGameInfo(String id) {
        for (GameInfo gameInfo : gameList) {
            if (gameInfo.getId() != null && gameInfo.getId().equals(id)) {
               return gameInfo;
            }
        }
        return null;
    }

    /**
     * Reverse lookup by exact download URL; the first match wins and null means no game has that
     * URL.
     */
    public String getAppId(String url){
        for (GameInfo gameInfo : gameList) {
            if (gameInfo.getDownUrl() != null && gameInfo.getDownUrl().equals(url)) {
                return gameInfo.getId();
            }
        }
        return null;
    }

    private Map<String, String> getNavigate(String id) {
        for (Map<String, String> stringStringMap : navigateList) {
            if (stringStringMap.get("id") != null && stringStringMap.get("id").equals(id)) {
                return stringStringMap;
            }
        }
        return null;
    }

    public String getGameNameWithNavgate(String id) {
        Map<String, String> data = getNavigate(id);
        return data != null ? data.get("name") : null;
    }

    public String getGameDowlUrlWithNavgate(String id) {
        Map<String, String> data = getNavigate(id);
        return data != null ? data.get("downUrl") : null;
    }

    public String getGameVersionWithNavgate(String id) {
        Map<String, String> data = getNavigate(id);
        return data != null ? data.get("version") : null;
    }

    public String getNavigateType(String id) {
        Map<String, String> data = getNavigate(id);
        return data != null ? data.get("type") : null;
    }

    /**
     * Each map is merged into gameList through addGameInfo, so ids already present are updated
     * rather than duplicated.
     */
    public void setNavigateList(List<Map<String, String>> navigateList) {
        this.navigateList = navigateList;
        for (Map<String, String> stringStringMap : navigateList) {
            addGameInfo(stringStringMap);
        }
    }

    /**
     * Returns the cached list if it is non-empty. Otherwise it parses the JSON array string from
     * GameUtil, turning each element into a map with fastjson and merging it into gameList. Any
     * exception is swallowed and the previous list is returned; entries merged before the failure
     * stay in gameList.
     */
    public List<Map<String, String>> _getNavigateList() {
        if (navigateList.size() > 0) {
            return navigateList;
        }
        try {
            String datas = GameUtil.getInstance().getNavigateList();
            List<Map<String, String>> data = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(datas);
            for (int i = 0; i < jsonArray.length(); i++) {
                Map datamap = (Map) JSON.parse(jsonArray.get(i).toString());
                data.add(datamap);
                addGameInfo(datamap);
            }
            navigateList = data;
        } catch (Exception e) {
        }
        return navigateList;
    }

    /**
     * If the list holds fewer than n entries, it is returned whole and unfiltered. Otherwise, for
     * example with n = 4, the current app's type "A", three other type-A entries and five of other
     * types, the first loop takes two random type-A entries and the second adds two random entries
     * of other types, giving four.
     */
    public List<Map<String, String>> getRandomNavigateList(int n) {
        _getNavigateList();
        if (navigateList.size() < n) return navigateList;
        String id = GameUtil.getInstance().getAppId();
        // Fallback app id used when GameUtil reports an empty one.
        if (TextUtils.isEmpty(id)) id = "airport_yy";
        String type = getNavigateType(id);
        List<Map<String, String>> sameTypeList = new ArrayList<>();
        List<Map<String, String>> otherTypeList = new ArrayList<>();
        List<Map<String, String>> result = new ArrayList<>();

        for (Map<String, String> map : navigateList) {
            // Skips entries with no "type" key, an empty id, or the current app's own id.
            if (!map.containsKey("type")
                    ||
                    TextUtils.isEmpty(map.get("id"))
                    ||
                    map.get("id").equals(id)
                    ) {
                continue;
            }

            // An empty type, or one that differs from the current app's type, puts the entry in
            // the other-type pool.
            if (!map.containsKey("type") ||
                    TextUtils.isEmpty(map.get("type")) ||
                    !map.get("type").equals(type)
                    ) {
                otherTypeList.add(map);
                continue;
            }

            sameTypeList.add(map);
        }

        // Removing each picked entry from its pool prevents the same entry from being chosen
        // twice.
        while (result.size() < 2 && sameTypeList.size() != 0) {
            int index = (int) Math.floor(Math.random() * sameTypeList.size());
            result.add(sameTypeList.remove(index));
        }
        while (result.size() < n && otherTypeList.size() != 0) {
            int index = (int) Math.floor(Math.random() * otherTypeList.size());
            result.add(otherTypeList.remove(index));
        }
        return result;
    }

    private boolean isHasGameInfoWithUrl(String url){
        for (GameInfo gameInfo : gameList) {
            if (gameInfo.getDownUrl() != null && gameInfo.getDownUrl().equals(url)) return true;
        }
        return false;
    }

    /**
     * Keeps only URLs that match some game's download URL, preserving the input order and any
     * duplicates.
     */
    public List<String> leanQuietDownloadOkList(List<String> download_Success_Urls) {
        List<String> data = new ArrayList<>();
        for (String url : download_Success_Urls) {
            if (isHasGameInfoWithUrl(url)) data.add(url);
        }
        return data;
    }

    /**
     * Copies data.is_show into GameUtil's online-version flag and data.cfg.dynamic_cfg into
     * GameUtil's config cache. A missing "data" object throws at the first getJSONObject, so
     * neither value is updated. If cfg lacks dynamic_cfg, the exception comes after is_show has
     * already been applied.
     */
    private void cacheDynamicConfig(){
        try {
            JSONObject object = mAndroidLoginData.getJSONObject("data");
            if (object.has("is_show")) {
                boolean is_show = object.getBoolean("is_show");
                GameUtil.getInstance().setOnlineVersion(is_show);
            }
            if (this.mAndroidLoginData.has("data")) {
                JSONObject data = this.mAndroidLoginData.getJSONObject("data");
                if(data.has("cfg")){
                    JSONObject cfg = data.getJSONObject("cfg");
                    JSONObject dynamic_cfg = cfg.getJSONObject("dynamic_cfg");
                    GameUtil.getInstance().cacheDynamicConfig(dynamic_cfg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses loginData.toString(); if parsing throws, including when loginData is null, the
     * previous login data stays in place and the error is logged.
     */
    public void setLoginData(Object loginData) {
        try {
            mAndroidLoginData = new JSONObject(loginData.toString());
            cacheDynamicConfig();
        } catch (Exception e) {
            Log.d("DataManager", "setLoginData: ", e);
        }
    }

    public Object getAndroidLoginData() {
        return mAndroidLoginData;
    }

    public boolean isAndroidLogin(){
        return mAndroidLoginData != null;
    }

    /**
     * Without login data, GameUtil's cached config is used, then the defaults; for example, a
     * cache holding dc_banner = 3 gives 3, and a null cache gives 2. With login data, the server
     * value is read through getServerAdConfig.
     */
    public int getServerAdConfigCache(String key) {
        if(!isAndroidLogin()){
            Map<String,Object> cfg = GameUtil.getInstance().getDynamicConfig();
            if(cfg != null && cfg.containsKey(key)){
                return (int) cfg.get(key);
            }
            return (int) DYNAMIC_CONFIG.get(key);
        }
        return getServerAdConfig(key);
    }

    /**
     * Walks data.cfg.dynamic_cfg for the key. A missing level, a missing key or a JSON error falls
     * through to the built-in default.
     */
    public int getServerAdConfig(String key){
        try {
            if(mAndroidLoginData == null){
                return (int) DYNAMIC_CONFIG.get(key);
            }
            if(this.mAndroidLoginData.has("data")){
                JSONObject data = this.mAndroidLoginData.getJSONObject("data");
                if(data.has("cfg")){
                    JSONObject cfg = data.getJSONObject("cfg");
                    JSONObject dynamic_cfg = cfg.getJSONObject("dynamic_cfg");
                    if(dynamic_cfg.has(key)) {
                        return dynamic_cfg.getInt(key);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("DataManager", "getServerAdConfig: ", e);

        }
        return (int) DYNAMIC_CONFIG.get(key);
    }

    /**
     * Returns an empty string when there is no login data, the field is absent or reading it
     * fails.
     */
    public String getErgeDownloadUrl() {
        try {
            if (mAndroidLoginData != null && mAndroidLoginData.has("erge_download_url")) {
                return mAndroidLoginData.getString("erge_download_url");
            }
        } catch (Exception e) {
            BuglyLog.e("getErgeDownloadUrl", "", e);

        }
        return "";

    }

    /**
     * Returns a fixed default package name when there is no login data or the field is absent.
     */
    public String getErgePackageName() {
        try {
            if (mAndroidLoginData != null && mAndroidLoginData.has("erge_package_name")) {
                return mAndroidLoginData.getString("erge_package_name");
            }
        } catch (Exception e) {
            BuglyLog.e("getErgePackageName", "", e);
        }
        return "com.calsanex.txmeg";

    }

    /**
     * The key comes from the current app id, so app id "x" looks up "x_ad_nx"; 0x9999 is returned
     * when no offset is stored.
     */
    public int getNativeAdXOffset() {
        String key = String.format("%s_ad_nx", GameUtil.getInstance().getAppId());
        return nativeConfig.containsKey(key) ? nativeConfig.get(key) : 0x9999;
    }

    public int getNativeAdYOffset() {
        String key = String.format("%s_ad_ny", GameUtil.getInstance().getAppId());
        return nativeConfig.containsKey(key) ? nativeConfig.get(key) : 0x9999;
    }

    /**
     * Merges every entry of the parsed JSON object into nativeConfig, overwriting keys that
     * already exist. On a parse error it logs and leaves the map unchanged.
     */
    private void nativeAdConfigSave(String data){
        try {
            Map map  = (Map) JSON.parse(data);
            nativeConfig.putAll(map);
        } catch (Exception e) {
            Log.d("DataManager", "nativeAdConfigSave: ", e);
        }
    }

    /**
     * Only complete(String) does anything; it saves the received JSON as native-ad offsets, and
     * the other two callbacks do nothing.
     */
    public CompletionHandler<String> getNativeAdConfigSaveHandler(){
        return new CompletionHandler<String>() {
            @Override
            public void complete(String s) {
                DataManager.this.nativeAdConfigSave(s);
            }

            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(String s) {

            }
        };
    }

    /**
     * Works on a copy of gameList and removes random entries until nine remain; for example, 12
     * entries lose 3. A list of nine or fewer is returned as a copy in its original order.
     */
    public List<GameInfo> randomJuzhenData(){
        List<GameInfo> list = new ArrayList<>();
        for (GameInfo gameInfo : gameList) {
            list.add(gameInfo);
        }
        if(list.size() > 9) {
            while (list.size() > 9){
                int i = (int)Math.floor(Math.random() * list.size());
                list.remove(i);
            }
            return list;
        }
        return list;
    }
}
