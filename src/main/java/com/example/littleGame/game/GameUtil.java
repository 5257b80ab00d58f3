/*
 * Singleton that holds the current game id and user id, plus weak references to a Context and a
 * DWebView, and drives mini-game handling around them. It maps the game id to directories under
 * the app's files dir and launches a game: directly if extracted, by unzipping a bundled asset, or
 * through a download. It keeps per-user and device-wide state in LocalStorageHelp, including
 * history, favorites, VIP, login, first-open and day stamps, and decides whether each ad kind may
 * show. It also runs a WiFi-only background queue that downloads and unzips games one at a time,
 * and tracks live activities in a list. setContext or initGame must run before most methods, which
 * call mContextReference.get() without a null check, and setAppId must run before any path or
 * launch call.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.GameRealData;
import com.example.littleGame.model.LoginInfo;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.Unzip;
import com.example.littleGame.utils.ZipUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.calsanex.txmjmxhc.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class GameUtil {
    /**
     * Held in memory only; written by setrequstShortCutPermissionFlag and returned by
     * isAutoCreateShortCut.
     */
    private boolean isRquestShortCutPermission = false;
    /**
     * Current game id. getRealFilePath, isH5Game, runGame and updateGamePlayInfo all derive from
     * it, so it must be set with setAppId before a game is launched or its paths are built.
     */
    private String appId = "100000";
    private String userId = "100000";
    /**
     * Stays -8888 until setAppVersionCode is called; getAppVersionCode returns it unchanged.
     */
    private int versionCode = -8888;

    /**
     * Request flag: set by needShowInterstitialAd and cleared by checkShowInterstitialAd when the
     * interstitial gate passes.
     */
    private boolean isNeedShowInterstitialAd=false;
    /**
     * Set only by openDebugModel. When true, the four ad gates skip their day threshold, and
     * Toast() shows messages.
     */
    private boolean IS_DEBUG_VERSION = false;
    /**
     * 上次插页广告时间
     */
    private long perShowInterstitialAdTime = 0;

    private static int RETRY_COUNT_MAX = 2;
    /**
     * Reset to 0 each time quietDownload starts a new download.
     */
    private static int RETRY_COUNT_CURRENT = 0;
    /**
     * Statics describing the item quietDownload is handling now. Its download and unzip callbacks
     * read these fields rather than captured values, so they must not change until that item
     * finishes.
     */
    private static String quietGameid;
    private static String quietUrl;
    private static String quietGameName;
    //活跃的界面集合
    private List<Activity> activitieStack = new ArrayList<>();
    /**
     * Payment completion handler, stored and returned as-is by its getter and setter.
     */
    private CompletionHandler<String> wechatAppPayHandle;
    private boolean isWebGlLost;

    /**
     * One-shot handler: callSilentLogin completes it once and then clears it.
     */
    private CompletionHandler<String> silentLoginHandler;

    /**
     * When false, every ad gate (isOpenSplashAd, isOpenBIAds, isOpenInterstitialAd,
     * isOpenNativeAd) returns false before any day check.
     */
    private boolean isOnlineVersion = true;


    //游戏启动相关
    private WeakReference<Context> mContextReference;
    /**
     * Weak reference, so the singleton does not keep the web view alive; getmDwebView returns null
     * once it is collected.
     */
    private WeakReference<DWebView> mDwebViewReference;

    /**
     * Held weakly so the singleton does not keep an Activity alive. Many methods cast this context
     * to Activity or BaseActivity, so callers normally pass an Activity.
     */
    public void setContext(Context context) {
        mContextReference = new WeakReference<>(context);
    }

    public Context getContext() {
        // Throws NullPointerException if neither setContext nor initGame has run, because the
        // reference field itself is still null; returns null once the context has been collected.
        return mContextReference.get();
    }

    public void setDWebView(DWebView dWebView) {
        mDwebViewReference = new WeakReference<>(dWebView);
    }

    public DWebView getmDwebView() {
        // Throws NullPointerException if setDWebView was never called.
        return mDwebViewReference.get();
    }

    private GameUtil() {}

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    private static GameUtil instance;

    /**
     * Lazy creation, guarded by the class lock so two threads cannot build two instances; the
     * instance fields are not synchronized.
     */
    public static synchronized GameUtil getInstance() {
        if (instance == null) {
            instance = new GameUtil();
        }
        return instance;
    }

    /**
     * Creates <filesDir>/<type>/<name> with parents. An empty name gives just <filesDir>/<type>/,
     * as initGame does for icons. Does nothing if the context has been collected.
     */
    public void createDirs(String type, String name) {
        if (this.mContextReference.get() != null) {
            String filesDir = mContextReference.get().getFilesDir().getPath();
            File dir = new File(filesDir + "/" + type + "/" + name);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public String getRealFilePath(String type) {
        // Returns "" when the context is gone; callers such as getScreenDir test for that empty
        // result.
        if (this.mContextReference.get() == null) return "";
        // For example, type "games" with appId "abc" gives <filesDir>/games/abc, with no trailing
        // slash.
        return (mContextReference.get().getFilesDir().getPath() + "/" + type + "/" + appId);
    }

    public boolean isGameExist() {
        String entryFile = getGameEntryPath();
        File file = new File(entryFile);
        String entryFile2 = getGameEntryPathH5();
        File file2 = new File(entryFile2);
        // Either entry file counts, so both H5 games (index.html) and other games (test.html) are
        // found. If the context is gone, both paths collapse to root-level names.
        return file.exists() || file2.exists();
    }

    public String getGameEntryPath() {
        return getRealFilePath("games") + "/test.html";
    }
    public String getGameEntryPathH5() {
        return getRealFilePath("games") + "/index.html";
    }

    /**
     * Returns 1 for portrait and 0 for landscape. The choice depends only on whether the text
     * "landscape" appears anywhere in the entry HTML, which is index.html for H5 games and
     * test.html otherwise. It also returns 0 when the context is gone. For example, a file
     * containing "orientation: landscape" gives 0, which _runGame turns into MiniGameLandscape.
     */
    public int getScreenDir() {
        String path = getRealFilePath("games");
        if (path.length() == 0) return 0;
        if(!this.isH5Game()){
            String fullPath = path + "/test.html";
            String result = FileInner.ReadFile(fullPath, "utf-8");
            int index = result.indexOf("landscape");
            if (index < 0) {

                return 1;
            } else {
                return 0;
            }
        }else{
            String fullPath = path + "/index.html";
            String result = FileInner.ReadFile(fullPath, "utf-8");
            int index = result.indexOf("landscape");
            if (index < 0) {
                return 1;
            } else {
                return 0;
            }
        }


    }

    /**
     * Reports a statistics event, starts the portrait or landscape activity chosen by
     * getScreenDir, then bumps the play counter and the play-time list. startActivity only queues
     * the launch, so both updates run before the game screen appears.
     */
    private void _runGame(){
        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "启动小游戏");
        if (getInstance().getScreenDir() == 1) {
            Intent intent = new Intent(mContextReference.get(), MiniGamePortrait.class);
            mContextReference.get().startActivity(intent);
        } else {
            Intent intent = new Intent(mContextReference.get(), MiniGameLandscape.class);
            mContextReference.get().startActivity(intent);
        }
        updateMiniGamePlayCount();
        updateGamePlayInfo();
    }
    public void runGameTest() {
        _runGame();
    }

    /**
     * Finds the foreground Activity by reflecting into the framework's ActivityThread.mActivities
     * map and returning the first record whose paused field is false. Returns null when every
     * record is paused or when one of the caught reflection exceptions is raised.
     */
    public static Activity getCurrentActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Chooses one of three launch paths. If the entry file exists, it launches at once. If the APK
     * bundles the package as an asset, it unzips synchronously on the calling thread and then
     * launches. Otherwise a LoadingDialog downloads into the caches dir. The context is cast to
     * Activity, so it must be one.
     */
    public void runGame() {
        if (!isGameExist()) {
            String url = DataManager.getInstance().getGameUrl(appId);
            String savePath = getInstance().parseRealPath("wx://cache");
            // Removes a fixed CDN prefix to get the asset path. A URL without that prefix stays
            // unchanged, and the ExitsAsset test then decides the branch.
            String fileName = url.replace("https://cdn.games.example/", "");
            Activity activity=(Activity) mContextReference.get();
            if (FileInner.ExitsAsset(mContextReference.get(), fileName)) {
                LoadingDialog loadingDialog=new LoadingDialog(activity,(ViewGroup)activity.findViewById(R.id.loading_parent));
                loadingDialog.showUnziping();
                //解压
                try {
                    DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包");
                    InputStream inputStream = mContextReference.get().getAssets().open(fileName);
                    String outputDir = mContextReference.get().getFilesDir().getPath() + "/games/" + appId + "/";
                    // Makes sure games/<appId>/ exists before unZipByStream writes into outputDir.
                    getInstance().createDirs("games", appId);
                    ZipUtils.unZipByStream(inputStream, outputDir);
                    // The game is launched before its version is recorded. If the unzip throws,
                    // both _runGame and setGameVersion are skipped, but the dialog is still closed
                    // below.
                    _runGame();
                    String version = DataManager.getInstance().getVersion(appId);
                    getInstance().setGameVersion(appId, version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadingDialog.quit();
            } else {
                String download_url = DataManager.getInstance().getGameUrl(appId);
                if(activity!=null && !activity.isFinishing()){
                    DataStatistics.onPushData(activity, "儿歌主进程", "下载游戏包开始");
                    //放一个动画
                    LoadingDialog loadingDialog=new LoadingDialog(activity,(ViewGroup)activity.findViewById(R.id.loading_parent));
                    // This branch returns without calling _runGame; everything after the download
                    // is handled by LoadingDialog.load. Nothing happens if the activity is null or
                    // finishing.
                    loadingDialog.load(download_url,savePath,appId);
                }
            }
        } else {
            _runGame();
        }
    }

    public String parseRealPath(String relatedPath) {
        String path = relatedPath;
        if (path.startsWith("/data")) {
            return path;
        } else {
            if (path.startsWith("wx://cache")) {
                // String.replace replaces every occurrence, not just the leading one.
                path = path.replace("wx://cache", getInstance().getRealFilePath("caches"));
            } else if (path.startsWith("wx://user")) {
                path = path.replace("wx://user", getInstance().getRealFilePath("users"));
            } else {
                path = getInstance().getRealFilePath("games") + "/" + path;
            }
            return path;
        }
    }

    /**
     * Stores the context and creates four directories: games/<appId>, users/<userId>,
     * caches/<userId> and icons/. getRealFilePath later keys caches and users by appId instead.
     */
    public void initGame(Context context) {
        this.mContextReference = new WeakReference<>(context);
        if (this.appId != "" && this.userId != "") {
            this.createDirs("games", appId);
            this.createDirs("users", userId);
            this.createDirs("caches", userId);
            this.createDirs("icons", "");
        }
    }

    /**
     * Deletes the whole games directory, so every extracted game goes, but only the caches and
     * users folders of the current appId.
     */
    public void clearDir() {
        String gamePath = mContextReference.get().getFilesDir().getPath() + "/games/";
        String cachePath = getRealFilePath("caches");
        String userPath = getRealFilePath("users");
        FileInner.DeleteFile(gamePath);
        FileInner.DeleteFile(cachePath);
        FileInner.DeleteFile(userPath);
    }

    /**
     * Starts a FileDownloader task for every listed game whose icons/<id>.png is absent. No
     * listener is attached, so a failed download simply leaves the file absent, and the next call
     * tries again.
     */
    public void downloadMiniGameIcons() {
        List<GameInfo> gameList = DataManager.getInstance().getGameList();
        for (GameInfo gameInfo : gameList) {
            String savePath = mContextReference.get().getFilesDir().getPath() + "/icons/" + gameInfo.getId() + ".png";
            if (!FileInner.Exists(savePath)) {
                FileDownloader.getImpl().create(gameInfo.getImgurl()).setPath(savePath).start();
            }
        }
    }

    public String getGameName() {
        return DataManager.getInstance().getGameName(getAppId());
    }

    public String getIconPath() {
        // Same path layout that downloadMiniGameIcons writes to.
        return mContextReference.get().getFilesDir().getPath() + "/icons/" + getAppId() + ".png";
    }

    //----------------------------------------------------
    public void setGameVersion(String gameName, String version) {
        // Versions live in per-user storage, scoped by the fixed first id and the current userId,
        // under a key equal to the game name.
        LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId()).setItem(gameName, version);
    }

    public String getGameVersion(String gameName) {
        return LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId()).getItem(gameName);
    }

    /**
     * Moves the game to the front of the per-user "history" JSON list, or adds it there. Games
     * unknown to DataManager are ignored. For example, history [B, A, C] followed by
     * setGameHistory("C") becomes [C, B, A].
     */
    public void setGameHistory(String gameName) {
        GameInfo gameinfo = DataManager.getInstance().getGameInfo(gameName);
        if (gameinfo != null) {
            int index = -1;
            GameRealData realData = new GameRealData(gameinfo.getId(), gameinfo.getName(), gameinfo.getImgurl(), gameinfo.getDownUrl(), gameinfo.getVersion(), "1");
            LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
            String itemHistory = localStorageHelp.getItem("history");
            List<GameRealData> gameList = JSONArray.parseArray(itemHistory, GameRealData.class);
            // Covers the case where no history has been stored yet.
            if (gameList == null) {
                gameList = new ArrayList<GameRealData>();
            }
            for (int i = 0; i < gameList.size(); i++) {
                GameRealData tmp = gameList.get(i);
                if (tmp.game_name.equals(realData.game_name)) {
                    // Keeps the last match; if the list somehow holds duplicates, only that one is
                    // removed before the new entry is prepended.
                    index = i;
                }
            }
            if (index != -1) {
                gameList.remove(index);
            }
            gameList.add(0, realData);
            localStorageHelp.setItem("history", JSON.toJSONString(gameList));
        }
    }

    /**
     * Deletes the games, caches and users subfolders named after gameName, so it takes a game id,
     * not a user id.
     */
    public void clearGamePath(String gameName) {
        String gamePath = mContextReference.get().getFilesDir().getPath() + "/games/" + gameName;
        String cachePath = mContextReference.get().getFilesDir().getPath() + "/caches/" + gameName;
        String userPath = mContextReference.get().getFilesDir().getPath() + "/users/" + gameName;
        FileInner.DeleteFile(gamePath);
        FileInner.DeleteFile(cachePath);
        FileInner.DeleteFile(userPath);
    }

    /**
     * Linear scan of the per-user "collect" list by game_name. An absent or empty entry means not
     * collected.
     */
    public boolean isGameCollect(String gameName) {
        String itemCollect = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId()).getItem("collect");
        if (itemCollect != null && itemCollect.length() != 0) {
            List<GameRealData> gameList = JSONArray.parseArray(itemCollect, GameRealData.class);
            Iterator<GameRealData> iterator = gameList.iterator();
            while (iterator.hasNext()) {
                GameRealData gameRealData = iterator.next();
                if (gameRealData.game_name.equals(gameName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Toggles the favorite state. If the game is absent, it is prepended using DataManager's info
     * and HttpUtils.sendCollectInfo is called; the call happens even when DataManager does not
     * know the game and nothing is added. If present, the last matching entry is removed.
     */
    public boolean CollectGameOrDisCollect(String gameName) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        String itemCollect = localStorageHelp.getItem("collect");
        List<GameRealData> gameList;
        if (itemCollect != null && itemCollect.length() != 0) {
            gameList = JSONArray.parseArray(itemCollect, GameRealData.class);
        } else {
            gameList = new ArrayList<>();
        }
        //游戏是否被收藏
        GameRealData gameRealData = null;
        Iterator<GameRealData> iterator = gameList.iterator();
        while (iterator.hasNext()) {
            GameRealData temp = iterator.next();
            if (temp.game_name.equals(gameName)) {
                gameRealData = temp;
            }
        }
        if (gameRealData == null) {
            GameInfo gameInfo = DataManager.getInstance().getGameInfo(gameName);
            if (gameInfo != null) {
                gameList.add(0, new GameRealData(gameInfo.getId(), gameInfo.getName(), gameInfo.getImgurl(), gameInfo.getDownUrl(), gameInfo.getVersion(), "1"));
            }
            HttpUtils.sendCollectInfo();

        } else {
            gameList.remove(gameRealData);
        }
        localStorageHelp.setItem("collect", JSON.toJSONString(gameList));
        //收藏或者禁止收藏
        return isGameCollect(gameName);
    }

    /**
     * Only when DataManager has no game list, this rebuilds one from the stored play history,
     * converting each GameRealData into a GameInfo with the same five fields.
     */
    public void InitDefaultList() {
        if (DataManager.getInstance().getGameList().size() == 0) {
            LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
            String itemHistory = localStorageHelp.getItem("history");
            List<GameRealData> gameList = JSONArray.parseArray(itemHistory, GameRealData.class);
            if (gameList == null) {
                gameList = new ArrayList<GameRealData>();
            }
            List<GameInfo> list = new ArrayList<GameInfo>();
            Iterator<GameRealData> iterator = gameList.iterator();
            while (iterator.hasNext()) {
                GameRealData gameRealData = iterator.next();
                GameInfo tmp = new GameInfo(gameRealData.game_name, gameRealData.real_name, gameRealData.pic_url, gameRealData.down_url, gameRealData.version);
                list.add(tmp);
            }
            DataManager.getInstance().setGameList(list);
        }

    }

    public void quitApp() {
        //关闭当前Acvitiy
        Activity activity = getCurrentActivity();
        // Finishes whatever activity the reflection lookup reports as not paused; does nothing if
        // none is found.
        if (activity != null) activity.finish();
    }

    /**
     * 获取虚假VIP
     */
    public Boolean _getIsFakeVip() {
        // Returns true only when the per-user "vip" entry is exactly "1", which setVip(true)
        // writes.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        String vipStr = localStorageHelp.getItem("vip");
        if (vipStr != null && vipStr.length() != 0) {
            if (vipStr.equals("1")) {
                return true;
            }
        }
        return false;
    }


    public Boolean getIsVip() {
        // The stored flag is checked first; the expiry check runs only if it is false.
        return _getIsFakeVip() || _getIsVipReal();
    }

    /**
     * 获取真VIP
     *
     * @return
     */
    public Boolean _getIsVipReal() {
        // Real VIP needs stored login JSON with a non-empty openId and a "vipEndTime" in seconds
        // that is still in the future. The value is multiplied by 1000 to get milliseconds before
        // comparing with now. "0" or an absent value means false, and a non-numeric value throws
        // NumberFormatException to the caller.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        String loginStr = localStorageHelp.getItem("login");
        if (loginStr != null && loginStr.length() != 0) {
            LoginInfo loginInfo = JSONObject.parseObject(loginStr, LoginInfo.class);
            if (loginInfo.getOpenId().length() == 0) {
                return false;
            }
        } else {
            return false;
        }
        String endTimeStr = localStorageHelp.getItem("vipEndTime");
        if (endTimeStr != null && endTimeStr.length() != 0) {
            if (endTimeStr.equals("0")) {
                return false;
            } else {
                long endTime = Long.parseLong(endTimeStr) * 1000;
                Date date = new Date();
                if (endTime - date.getTime() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取登陆微信的OpenId
     *
     * @return
     */
    public String getLoginOpenId() {
        // Returns "" both when nobody is logged in and when the stored openId is empty.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        String loginStr = localStorageHelp.getItem("login");
        if (loginStr != null && loginStr.length() != 0) {
            LoginInfo loginInfo = JSONObject.parseObject(loginStr, LoginInfo.class);
            if (loginInfo.getOpenId().length() == 0) {
                return "";
            } else {
                return loginInfo.getOpenId();
            }
        }
        return "";
    }

    public boolean isLogin() {
        // Uses the same openId test as getLoginOpenId, so isLogin() is true exactly when that
        // method returns a non-empty string.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        String loginStr = localStorageHelp.getItem("login");
        if (loginStr != null && loginStr.length() != 0) {
            LoginInfo loginInfo = JSONObject.parseObject(loginStr, LoginInfo.class);
            if (loginInfo.getOpenId().length() == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public void setVip(Boolean isVip) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        // A null Boolean throws on unboxing.
        localStorageHelp.setItem("vip", isVip ? "1" : "0");
    }

    public Boolean getIsEducationVip() {
        // Real VIP implies education VIP; the stored "vip" flag does not.
        if (_getIsVipReal()) return true;
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        String eduVipStr = localStorageHelp.getItem("educationvip");
        if (eduVipStr != null && eduVipStr.length() != 0) {
            if (eduVipStr.equals("1")) {
                return true;
            } else {
                return false;
            }
        }
        return false;

    }

    public void setEducationVip(Boolean isVip) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        localStorageHelp.setItem("educationvip", isVip ? "1" : "0");
    }

    public void setMiAutoLoginEnble(Boolean enable) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        // Stored per user as "1" or "0"; IsMiAutoLogin treats anything other than "1" as disabled.
        localStorageHelp.setItem("MiAutoLogin", enable ? "1" : "0");
    }

    public boolean IsMiAutoLogin() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        String autoLoginStr = localStorageHelp.getItem("MiAutoLogin");
        if (autoLoginStr != null && autoLoginStr.length() != 0) {
            if (autoLoginStr.equals("1")) {
                return true;
            }
        }
        return false;
    }

    public void saveGameMd5(Context context, String value) {
        // Stored in device-wide storage (both ids fixed) and takes an explicit context, so it
        // works before setContext.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(context, "100000", "100000");
        localStorageHelp.setItem("firstGameMd5", value);
    }

    public boolean isNeedUpdateInstall(Context context, String md5) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(context, "100000", "100000");
        String oldMd5 = localStorageHelp.getItem("firstGameMd5");
        if (oldMd5 != null && oldMd5.length() != 0) {
            // Returns true when no checksum has been saved yet or when the saved one differs from
            // md5.
            return !oldMd5.equals(md5);
        }
        return true;
    }

    public static void installApk(Context context, String apkpath) {
        try {
            File file = new File(apkpath);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri apkURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkURI = FileProvider.getUriForFile(context, "com.calsanex.txmjmxhc.fileprovider1", file);
            } else{
                apkURI = Uri.fromFile(file);
            }
            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            final List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfoList != null) {
                //给每个可处理安装的应用授予读取权限
                for (ResolveInfo resolveInfo : resInfoList) {
                    if(resolveInfo !=null && resolveInfo.activityInfo !=null) {
                        context.grantUriPermission(resolveInfo.activityInfo.packageName, apkURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    }
                }
            }
            Activity activity = (Activity) context;
            // Posted to the UI thread so this method can be called from a download callback
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads to <filesDir>/App/download/temp.apk, deleting an older copy first if FileInner
     * reports it expired. It then installs and reports "true" or "false" through the handler and
     * forwards progress strings unchanged.
     */
    public static void downLoadApk(Context context, final String url, final CompletionHandler<String> handler) {
        String downloadPath = context.getFilesDir() + "/App/download";
        FileInner.MakeDir(downloadPath);
        final String file = context.getFilesDir() + "/App/download/temp.apk";
        if (FileInner.isFileTimeExpired(file)) {
            FileInner.DeleteFile(file);
        }
        Downloader.load(file, url, new CompletionHandler<String>() {
            @Override
            public void complete(String value) {
                // Success is signalled by the callback value equal to the bare file name
                // "temp.apk"; anything else, including null, reports "false".
                if (TextUtils.isEmpty(value) || !value.equals("temp.apk")) {
                    handler.complete("false");
                } else {
                    installApk(context, file);
                    handler.complete("true");

                }
            }

            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(String value) {
                handler.setProgressData(value);
            }
        }, false);
    }

    public void setNavigateList(String value) {
        // Raw string stored per user with no parsing; getNavigateList returns it as stored.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        localStorageHelp.setItem("NavigateList", value);
    }

    public String getNavigateList() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", this.getUserId());
        return localStorageHelp.getItem("NavigateList");
    }

    public int getAppVersionCode() {
        return versionCode;
    }


    public void setAppVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setrequstShortCutPermissionFlag(boolean isRquestShortCutPermission) {
        this.isRquestShortCutPermission = isRquestShortCutPermission;
    }

    public boolean isAutoCreateShortCut() {
        return this.isRquestShortCutPermission;
    }

    public boolean isApplicationFirstLaunch() {
        // Has a side effect: the first call writes the marker and returns true, and every later
        // call on this install returns false.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String launchStr = localStorageHelp.getItem("isApplicationFirstLaunch");
        if (launchStr != null && launchStr.length() != 0) {
            return false;
        } else {
            localStorageHelp.setItem("isApplicationFirstLaunch", "1");
            return true;
        }
    }
    //是否是新用户
    public boolean isNewUser() {
        // The first call stores the current millis under FIRST_OPPEN_TIME_01 and returns true.
        // That stamp also serves as the install time for isUseDay, getApkInstallMillis and the day
        // checks below.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String firstOpenTimeStr = localStorageHelp.getItem("FIRST_OPPEN_TIME_01");
        if (firstOpenTimeStr != null && firstOpenTimeStr.length() != 0) {
            return false;
        } else {
            localStorageHelp.setItem("FIRST_OPPEN_TIME_01", String.valueOf(System.currentTimeMillis()));
            return true;
        }
    }
    //首次打开至今是否已满指定天数
    private boolean isUseDay(int day) {
        // Called first so the stamp exists; on the very first call the interval is therefore 0.
        // For example, day=3 with a stamp two calendar days old gives 2 < 3, so false.
        isNewUser();
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String firstOpenTimeStr = localStorageHelp.getItem("FIRST_OPPEN_TIME_01");
        try {
            long millis = Long.parseLong(firstOpenTimeStr);
            if (getDayInterval(millis) >= day) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
    }


    public void openDebugModel() {
        IS_DEBUG_VERSION = true;
    }

    //外部可以调用
    public boolean isOpenSplashAd() {
        //VIP用户不显示广告
        boolean isVip = getIsVip();
        // Gates run in this order: VIP, online build, voucher, then calendar days since first open
        // against the server value for "dc_splash". Debug mode bypasses only that last check.
        // Splash reads getServerAdConfigCache, while the other three gates read getServerAdConfig.
        // For example, a threshold of 2 with a first open one day ago gives false.
        if (isVip) return false;
        if (!isOnlineVersion) return false;
        //广告代金券
        if (isUseingAdVoucher()) return false;
        //开启日期
        int START_ADS_DAYS = DataManager.getInstance().getServerAdConfigCache("dc_splash");
        Log.d("AdConfig", "isOpenSplashAd: "+START_ADS_DAYS);

        if (IS_DEBUG_VERSION)//测試開關
            return true;
        if (isUseDay(START_ADS_DAYS))
            return true;

        return false;
    }

    public boolean isOpenBIAds() {
        //VIP用户不显示广告
        boolean isVip = getIsVip();
        // Same gate order as the splash check, using the server threshold stored under
        // "dc_banner".
        if (isVip) return false;
        if (!isOnlineVersion) return false;
        //广告代金券
        if (isUseingAdVoucher()) return false;
        //开启日期
        int START_ADS_DAYS = DataManager.getInstance().getServerAdConfig("dc_banner");

        if (IS_DEBUG_VERSION)//測試開關
            return true;
        if (isUseDay(START_ADS_DAYS))
            return true;

        return false;
    }

    public boolean isOpenInterstitialAd() {
        //VIP用户不显示广告
        boolean isVip = getIsVip();
        // Same gate order, using the "dc_in" threshold; checkShowInterstitialAd adds a 60 second
        // throttle on top.
        if (isVip) return false;
        if (!isOnlineVersion) return false;
        //广告代金券
        if (isUseingAdVoucher()) return false;
        //开启日期
        int START_ADS_DAYS = DataManager.getInstance().getServerAdConfig("dc_in");

        if (IS_DEBUG_VERSION)//測試開關
            return true;
        if (isUseDay(START_ADS_DAYS))
            return true;

        return false;
    }

    public boolean isOpenNativeAd() {
        //VIP用户不显示广告
        boolean isVip = getIsVip();
        // Same gate order, using the "dc_native" threshold.
        if (isVip) return false;
        if (!isOnlineVersion) return false;
        //广告代金券
        if (isUseingAdVoucher()) return false;
        //开启日期
        int START_ADS_DAYS = DataManager.getInstance().getServerAdConfig("dc_native");

        if (IS_DEBUG_VERSION)//測試開關
            return true;
        if (isUseDay(START_ADS_DAYS))
            return true;

        return false;
    }

    /**
     * 更新小游戏的游戏次数
     */
    private void updateMiniGamePlayCount() {
        // Device-wide play counter that starts at "1" on the first launch. The statistics event
        // fires when the counter becomes 2, the second launch, and not again because the counter
        // keeps growing. A non-numeric stored value throws NumberFormatException.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String podcastPlayCountStr = localStorageHelp.getItem("GAME_PLAY_COUNT");
        if (podcastPlayCountStr == null || podcastPlayCountStr.length() == 0) {
            localStorageHelp.setItem("GAME_PLAY_COUNT", "1");
        } else {
            int play_count = Integer.parseInt(podcastPlayCountStr);
            play_count++;
            if (play_count == 2) {
                DataStatistics.onPushData(this.mContextReference.get(), "儿歌主进程", "启动二次小游戏");
            }
            localStorageHelp.setItem("GAME_PLAY_COUNT", "" + play_count);
        }
    }

    /**
     * 更新游戏的播放信息
     */
    public void updateGamePlayInfo() {
        // Keeps the device-wide GAME_PLAY_INFO list of {gameId, playTime} entries. The current
        // game's time is updated, or a new entry is appended, and the list is then sorted
        // ascending so the least recently played game sits at index 0, where getDeleGamePath takes
        // from. For example, [{a,100},{b,200}] followed by playing a at 300 becomes
        // [{b,200},{a,300}].
        LocalStorageHelp local = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        if (local == null) return;
        String json_array = local.getItem("GAME_PLAY_INFO");
        List<HashMap<String, Object>> tempList = new ArrayList<>();
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("gameId", GameUtil.instance.getAppId());
        tempMap.put("playTime", System.currentTimeMillis());

        if (json_array != null && json_array.length() != 0) {
            JSONArray arr_json = (JSONArray) JSON.parse(json_array);
            boolean isExist = false;
            for (int i = 0; i < arr_json.size(); i++) {
                // Each element is round-tripped through JSON into a HashMap; empty objects are
                // dropped here.
                HashMap<String, Object> map = JSONObject.parseObject(JSONObject.toJSONString(arr_json.get(i)), HashMap.class);
                if (!map.isEmpty()) {
                    tempList.add(map);
                }
            }
            for (HashMap<String, Object> item : tempList) {
                // Every kept entry must carry a gameId, otherwise get() returns null and equals
                // throws.
                if (item.get("gameId").equals(GameUtil.instance.getAppId())) {
                    //已经存在该游戏
                    item.put("playTime", tempMap.get("playTime"));
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                tempList.add(tempMap);
            }
            //排序
            Collections.sort(tempList, new Comparator<HashMap<String, Object>>() {
                @Override
                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                    if (lhs == null && rhs == null)
                        return 1;
                    if (lhs != null && lhs.containsKey("playTime")) {
                        if (rhs != null && rhs.containsKey("playTime")) {
                            try {
                                long diff = Long.parseLong(lhs.get("playTime").toString()) - Long.parseLong(rhs.get("playTime").toString());
                                return Long.signum(diff);
                            } catch (Exception e) {
                                return -1;
                            }
                        } else {
                            return 1;
                        }
                    } else {
                        return -1;
                    }
                }
            });
            local.setItem("GAME_PLAY_INFO", JSON.toJSONString(tempList));
            tempList.clear();
        } else {
            tempList.add(tempMap);
            local.setItem("GAME_PLAY_INFO", JSON.toJSONString(tempList));
        }
    }

    //获取应该删除的游戏
    private String getDeleGamePath() {
        // Pops the oldest entry, writes the shortened list back at once, and returns
        // <filesDir>/games/<gameId>. Returns null when the list is absent or empty. The entry is
        // gone from storage whether or not its directory is later deleted.
        LocalStorageHelp local = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String json_array = local.getItem("GAME_PLAY_INFO");
        if (json_array != null && json_array.length() != 0) {
            List<HashMap<String, Object>> tempList = new ArrayList<>();
            JSONArray arr_json = (JSONArray) JSON.parse(json_array);
            for (int i = 0; i < arr_json.size(); i++) {
                HashMap<String, Object> map = JSONObject.parseObject(JSONObject.toJSONString(arr_json.get(i)), HashMap.class);
                tempList.add(map);
            }
            if (tempList.size() > 0) {
                HashMap<String, Object> map = tempList.remove(0);
                String gameId = map.get("gameId").toString();
                local.setItem("GAME_PLAY_INFO", JSON.toJSONString(tempList));
                tempList.clear();
                return mContextReference.get().getFilesDir().getPath() + "/games/" + gameId;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    //删除spaceSize的游戏包
    private boolean deleteOldGames(long spaceSize) {
        // Pops the oldest games until their summed directory sizes cover spaceSize, for example 50
        // MB needed against games of 30 MB and 25 MB gives two paths. If the list runs out first
        // it returns false, and the entries already popped are off the list but their directories
        // are kept. Deletion runs on a new thread, so it returns true before any file is removed.
        final List<String> pathList = new ArrayList<>();
        while (spaceSize > 0) {
            String path = getDeleGamePath();
            if (path == null) {
                return false;
            }
            spaceSize -= FileInner.getFileDirSize(path);
            pathList.add(path);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String f : pathList) {
                    FileInner.DeleteFile(f);
                }
            }
        }).start();
        return true;
    }

    /**
     * Requires three times the download size free on the data partition and evicts old games to
     * cover any shortfall. For example, 100 MB to download with 250 MB free needs 300, so 50 MB is
     * evicted. totalBytes * 3 is computed in int before widening, so sizes above about 715 million
     * bytes wrap. baseDownloadTask is not read.
     */
    public boolean checkDownload(BaseDownloadTask baseDownloadTask, int totalBytes) {
        File fileData = Environment.getDataDirectory();
        StatFs statDataFs = new StatFs(fileData.getPath());
        long availableBytes = statDataFs.getAvailableBytes();
        long needSpaceSize = totalBytes * 3;
        long leftSpaceSize = needSpaceSize - availableBytes;
        if (leftSpaceSize > 0) {//空间不够
            //尝试删除历史小游戏包
            boolean isOk = deleteOldGames(leftSpaceSize);
            if (!isOk) {
                //删除失败
                Activity currentActivity = getCurrentActivity();
                if (currentActivity != null && !currentActivity.isFinishing()) {
                    Toast.makeText(currentActivity.getApplicationContext(), "您的设备内存不足，无法下载新的游戏哦！", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        }
        return true;
    }

    public void saveDownLoadFailInfo(int code) {
        try {
            // The code indexes five labels, and 0 maps to an empty label. An index outside 0..4
            // throws ArrayIndexOutOfBoundsException, which the catch absorbs, so no event is sent.
            String[] list = {"", "连接服务器失败", "重复下载（已经有一个相同下载任务开启）", "磁盘空间不足", "设置了非WIFI环境不可以下载"};
            DataStatistics.onPushData(mContextReference.get(), "下载任务", list[code]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveDownLoadFailInfo(int code, String err) {
        // Same table as the overload above, with err appended to the label; nothing is reported
        // when err is empty.
        if (!TextUtils.isEmpty(err)) {
            try {
                String[] list = {"", "连接服务器失败", "重复下载（已经有一个相同下载任务开启）", "磁盘空间不足", "设置了非WIFI环境不可以下载"};
                DataStatistics.onPushData(mContextReference.get(), "下载任务", list[code] + err);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //得到一份已经下载好
    private List<String> getQuietDownloadOkList() {
        // Returns the device-wide list of download URLs whose packages finished unzipping; an
        // absent entry yields a new empty list.
        List<String> gameIdList = new ArrayList<>();
        LocalStorageHelp local = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String json_array = local.getItem("QuietDownloadOkList");
        if (json_array == null || json_array.length() == 0) {
        } else {
            gameIdList = JSONObject.parseArray(json_array, String.class);
        }
        return gameIdList;
    }

    /**
     * 更新下载项目 已经下载过的游戏
     *
     * @param quietUrl
     */
    public void updateQuietDownloadOkList(String quietUrl) {
        // Appends without a duplicate check; isQuietDownloadComplete only needs indexOf, so
        // duplicates do not change its result.
        List<String> gameIdList = new ArrayList<>();
        LocalStorageHelp local = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String json_array = local.getItem("QuietDownloadOkList");
        if (json_array == null || json_array.length() == 0) {
            gameIdList.add(quietUrl);
        } else {
            gameIdList = JSONObject.parseArray(json_array, String.class);
            gameIdList.add(quietUrl);
        }
        local.setItem("QuietDownloadOkList", JSON.toJSONString(gameIdList));
    }

    /**
     * 游戏是否已经下载成功
     *
     * @param quietUrl
     * @return
     */
    private boolean isQuietDownloadComplete(String quietUrl) {
        List<String> okList = getQuietDownloadOkList();
        int nIndex = okList.indexOf(quietUrl);
        // Matches on the exact URL string; a different URL for the same game counts as not
        // downloaded.
        return nIndex > -1;
    }

    /**
     * 判断wifi是否打开
     *
     * @param context
     * @return
     */
    private boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // Only the active network counts, so WiFi that is connected but not active returns false.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }


    public boolean isWifi() {
        return isWifi(mContextReference.get());
    }

    public boolean isMobileConnected() {
        // Unlike isWifi, this checks whether a mobile network is available even when it is not the
        // active one, and it returns false when the context is gone.
        boolean state = false;
        if (mContextReference.get() == null) {
            return state;
        }
        ConnectivityManager connManager = (ConnectivityManager) mContextReference.get().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetInfo != null) {
            state = activeNetInfo.isAvailable();
        } else {
            state = false;
        }
        return state;
    }

    /**
     * 在WIFI下逐个静默下载并解压列表中的游戏包
     *
     * @param quietGameList
     */
    public void quietDownload(final List<Map<String, Object>> quietGameList) {
        // Processes the caller's list one item at a time and removes items from it. Each call
        // checks WiFi again, skips URLs already marked complete, and starts one download. Success
        // unzips, records the version and URL, and recurses for the next item. A failed download
        // or unzip re-enters after 5 s with the remaining list; the failed item was already
        // removed, so that call moves on to the next one.
        GameUtil.quietUrl = null;
        GameUtil.quietGameid = null;
        final String path = parseRealPath("wx://cache");
        boolean is_wifi = isWifi(mContextReference.get());
        // When not on WiFi the queue stops here with the list untouched; nothing restarts it from
        // this method.
        if (is_wifi) {
            CompletionHandler<String> downloadHandler = new CompletionHandler<String>() {
                @Override
                public void setProgressData(String value) {
                }

                @Override
                public void complete(final String value) {
                    // A non-null value is the downloaded file's name inside the caches dir; null
                    // means the download failed.
                    if (value != null) {
                        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "静默下载推荐游戏包完成");
                        Log.e("静默下载", "下载成功 解压中...");
                        String tempGameDir = mContextReference.get().getFilesDir().getPath() + "/games/" + quietGameid + "/";
                        String name = String.valueOf(value);
                        String savePath = getInstance().parseRealPath("wx://cache/" + name);
                        getInstance().createDirs("games", quietGameid);
                        Unzip task = new Unzip(new CompletionHandler<String>() {
                            @Override
                            public void setProgressData(String value) {
                            }

                            @Override
                            public void complete(String val) {
                                // Unzip reports null on success and a non-null value on failure.
                                if (val == null) {
                                    //解压成功
                                    //删除刚刚下载的原文件（加速其他游戏包解压
                                    FileInner.DeleteFile(getRealFilePath("caches"));
                                    //更新当前游戏包版本
                                    String version = DataManager.getInstance().getVersion(quietGameid);
                                    getInstance().setGameVersion(quietGameid, version);
                                    //更新游戏成功列表
                                    updateQuietDownloadOkList(quietUrl);

                                    Log.e("静默下载", "解压成功 name:" + quietGameid);

                                    Log.e("静默下载", "开始下一项下载！！！");
                                    quietDownload(quietGameList);
                                } else {
                                    //解压失败 再次尝试下载
                                    Log.e("静默下载", "解压失败 name:" + quietGameid);
                                    // A new Timer per retry; cancel() inside the task ends that
                                    // timer's thread after the single run.
                                    Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        public void run() {
                                            timer.cancel();
                                            quietDownload(quietGameList);
                                        }
                                    }, 5000);
                                }
                            }

                            @Override
                            public void complete() {

                            }
                        }
                        );
                        task.execute(new String[]{savePath, tempGameDir});
                    } else {//下载失败
                        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "静默下载推荐游戏包失败");
                        Log.e("静默下载", "下载失败 name:" + quietGameid);
                        //延时5s之后 再次下载
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                timer.cancel();
                                quietDownload(quietGameList);
                            }
                        }, 5000);
                    }
                }

                @Override
                public void complete() {
                }
            };
            String url = null;
            // Pops items until one has a URL not yet marked complete, and returns when the list
            // empties. Each map must hold down_url, game_name and real_name, because toString() on
            // an absent key throws.
            do {
                if (quietGameList.size() > 0) {
                    Map<String, Object> quietGame = quietGameList.remove(0);
                    url = quietGame.get("down_url").toString();
                    String gameName = quietGame.get("game_name").toString();
                    quietGameid = gameName;
                    quietUrl = url;
                    quietGameName = quietGame.get("real_name").toString();
                } else {
                    return;
                }
            } while (url == null || isQuietDownloadComplete(url));
            //开始下载
            RETRY_COUNT_CURRENT = 0;
            Log.e("静默下载", "开始下载 name:" + quietGameid + " url:" + url);
            FileDownloader.getImpl();
            // FileDownloader is set up with the stored context right before the task is queued.
            FileDownloader.setup(this.mContextReference.get());
            Downloader.addLoadTask(path, url, downloadHandler, true);
        }
    }

    private void showToast(final String info) {
        // Unlike Toast(), this shows in all builds, on the foreground activity's application
        // context.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            Toast.makeText(currentActivity.getApplicationContext(), info, Toast.LENGTH_LONG).show();
        }
    }

    public void Toast(String info) {
        // Only shows in debug mode, as set by openDebugModel.
        if (IS_DEBUG_VERSION) {
            Activity activity = GameUtil.getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity.getApplicationContext(), info, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 在onNewIntent 或者onResume 启动输入插页广告
     */
    public void needShowInterstitialAd() {
        // Only marks the request; checkShowInterstitialAd decides whether to show.
        isNeedShowInterstitialAd=true;
    }

    /**
     * 在OnPause中执行
     */
    public void checkShowInterstitialAd() {
        // The flag is consumed only when the interstitial gate passes, and it is cleared before
        // the throttle check. A request within 60 s of the last shown ad is therefore dropped, not
        // kept. The first call compares against 0, so it passes. For example, with the last ad 45
        // 000 ms ago, 45 ≤ 60 and it returns.
        if(isNeedShowInterstitialAd){
            if(isOpenInterstitialAd()){
                isNeedShowInterstitialAd=!isNeedShowInterstitialAd;
                //判断显示插页广告
                long curTime = System.currentTimeMillis();
                long perTime = (curTime - perShowInterstitialAdTime);
                //判断显示插屏广告
                if (perTime / 1000 <= 60) return;
                perShowInterstitialAdTime = curTime;
                //显示插页广告
                int Orientation = ((BaseActivity) mContextReference.get()).getRequestedOrientation();
                // Only SCREEN_ORIENTATION_LANDSCAPE picks the landscape id; every other requested
                // orientation, including sensor landscape, gets the portrait id.
                String interstitialAdId = Orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "YOUR_LANDSCAPE_INTERSTITIAL_ID" : "YOUR_PORTRAIT_INTERSTITIAL_ID";
                ReflectionCallUtil.showInterstitialAd((Activity) mContextReference.get(), interstitialAdId);
            }
        }
    }

    /**
     * Activity 是否已销毁
     *
     * @param activity
     */
    private boolean isDestroyActivity(Activity activity) {
        // isDestroyed is consulted only on API 17 and above; older devices rely on isFinishing
        // alone.
        if (activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 压入 Activity
     *
     * @param activity
     */
    public synchronized void pushActivity(Activity activity) {
        // Finishing or destroyed activities are not recorded; the same activity pushed twice
        // appears twice.
        if (isDestroyActivity(activity)) return;
        this.activitieStack.add(activity);
    }

    /**
     * 弹出 Activity
     *
     * @param activity
     */
    public synchronized void popActivity(Activity activity) {
        if (activity == null) return;
        int index = activitieStack.indexOf(activity);
        // Removes only the first occurrence; activities never pushed are ignored.
        if (index <= -1) return;
        this.activitieStack.remove(index);
    }

    /**
     * 获取开始游戏活动
     *
     * @return
     */
    public synchronized StartGameActivity getStartGameActivity() {
        // Returns the earliest pushed StartGameActivity still in the list, or null.
        for (Activity activity : activitieStack) {
            if (activity instanceof StartGameActivity){
                return  (StartGameActivity)activity;
            }
        }
        return  null;
    }

    /**
     * 是否推出小游戏
     *
     * @return
     */
    public boolean isNeedShowQuitDialog() {
        // True once four or more activities are tracked.
        return activitieStack.size() >= 4 ? true : false;
    }

    /**
     * 获取活动界面的栈长度
     *
     * @return
     */
    public int activityStackLength() {
        return activitieStack.size();
    }

    public void clearAllMinigame() {
        // Removes and finishes every tracked activity, not just game screens, ignoring any
        // exception from finish(); unlike push and pop this method does not take the lock.
        while (activitieStack.size() > 0) {
            Activity activity = activitieStack.remove(0);
            try {
                activity.finish();
            } catch (Exception e) {
            }
        }
    }

    //随机进入已玩过的小游戏
    public void randomPalyGame() {
        // Candidates are the completed quiet-download URLs minus the current game's URL, filtered
        // by DataManager.leanQuietDownloadOkList. The pick is uniform, for example size 3 and
        // random 0.72 gives floor(2.16) = 2. The URL is mapped back to a game id, which becomes
        // the current game and goes to the front of history before runGame.
        List<String> urls = getQuietDownloadOkList();
        int index = urls.indexOf(DataManager.getInstance().getGameUrl(appId));
        if (index > -1) {
            urls.remove(index);
        }
        urls = DataManager.getInstance().leanQuietDownloadOkList(urls);
        int size = urls.size();
        if (size <= 0) {
            showToast("还没有其他已下载的游戏哦!");
            return;
        }
        double d = Math.random();
        int randomIndex = (int) Math.floor(d * size);
        String url = urls.get(randomIndex);
        String gameName = DataManager.getInstance().getAppId(url);
        if (gameName != null) {
            setAppId(gameName);
            setGameHistory(gameName);
            runGame();
        } else {
            showToast("还没有其他已下载的游戏哦!");
        }
    }


    public CompletionHandler<String> getWechatAppPayHandle() {
        return wechatAppPayHandle;
    }


    public void setWechatAppPayHandle(CompletionHandler<String> wechatAppPayHandle) {
        this.wechatAppPayHandle = wechatAppPayHandle;
    }

    /**
     * 检查是否Webgl丢失
     * true:丢失 false:没有丢失
     *
     * @return
     */
    public boolean isWebGlLost() {
        return isWebGlLost;
    }

    /**
     * 设置是否丢失WebGl
     *
     * @param webGlLost
     */
    public void setWebGlLost(boolean webGlLost) {
        isWebGlLost = webGlLost;
    }

    /**
     * 获取是否是线上包
     *
     * @return
     */
    public boolean isOnlineVersion() {
        return isOnlineVersion;
    }

    /**
     * 设置是否是线上版本
     *
     * @param isOnlineVersion
     */
    public void setOnlineVersion(boolean isOnlineVersion) {
        this.isOnlineVersion = isOnlineVersion;
    }

    public void runGameTestAdnroid(String packageName){

    }

    /**
     * 是否h5
     * @return
     */
    public boolean isH5Game(){
        // An appId ending in "_h5yy" is treated as H5, which switches the entry file to index.html
        // in getScreenDir.
        if(this.appId.length()>0 && this.appId.endsWith("_h5yy")){
            return true;
        }
        return false;
    }

    /**
     * 保存用戶 隱私政策 狀態
     */
    public void saveUserAgreementStaus() {
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        // Device-wide; isConfirmUserAgreement returns true only for the exact value "1" written
        // here.
        localStorageHelp.setItem("UserAgreementStaus", "1");
    }

    public boolean isConfirmUserAgreement() {
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String value = localStorageHelp.getItem("UserAgreementStaus");
        if (TextUtils.isEmpty(value)) return false;
        return value.equals("1") ? true : false;
    }

    /**
     * 缓存动态配置数据
     *
     * @param object
     */
    public void cacheDynamicConfig(Object object) {
        // Stores object.toString(), and getDynamicConfig parses that as a JSON object, so the
        // argument's toString must produce JSON text, as a fastjson JSONObject does.
        if (object == null) return;
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        localStorageHelp.setItem("cacheLoginData", object.toString());
    }

    public Map<String, Object> getDynamicConfig() {
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String cacheLoginData = localStorageHelp.getItem("cacheLoginData");
        // Returns null when nothing has been cached.
        if (TextUtils.isEmpty(cacheLoginData)) return null;
        return JSON.parseObject(cacheLoginData);
    }

    /**
     * 保存拒绝用户协议阅读时间
     */
    public void saveRejectUserAgreementTime() {
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        // Stores the current millis; isAllowAgainShowUserAgreement reads it.
        localStorageHelp.setItem("saveRejectUserAgreementTime", String.valueOf(System.currentTimeMillis()));

    }

    /**
     * 是否允许再次弹出隐私政策
     *
     * @return
     */
    public boolean isAllowAgainShowUserAgreement() {
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String preTimeStr = localStorageHelp.getItem("saveRejectUserAgreementTime");
        if (TextUtils.isEmpty(preTimeStr)) return true;
        long perSaveTime = Long.parseLong(preTimeStr);
        long curTime = System.currentTimeMillis();
        // 86 400 000 ms: a rejection less than 24 hours ago blocks the prompt. For example, a
        // rejection 10 hours ago gives false.
        if (curTime - (1000 * 60 * 60 * 24) <= perSaveTime) {
            //小于一天不弹出隐私
            return false;
        }
        return true;
    }

    /**
     * 保存申请权限时间
     */
    public void saveRequestPermissionsTime() {
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        // Stores the current millis; isAllowAgainRequestPermissions reads it.
        localStorageHelp.setItem("saveRequestPermissionsTime", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 是否允许再次申请权限
     *
     * @return
     */
    public boolean isAllowAgainRequestPermissions() {
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String preTimeStr = localStorageHelp.getItem("saveRequestPermissionsTime");
        if (TextUtils.isEmpty(preTimeStr)) return true;
        long perSaveTime = Long.parseLong(preTimeStr);
        long curTime = System.currentTimeMillis();
        // 172 800 000 ms, which still fits in an int, so a request within the last 48 hours blocks
        // another one.
        if (curTime - (1000 * 60 * 60 * 24 * 2) <= perSaveTime) {
            //小于两天不申请权限
            return false;
        }
        return true;
    }

    public void setSilentLoginHandler(CompletionHandler<String> completionHandler) {
        this.silentLoginHandler = completionHandler;
    }

    /**
     * Completes with "" and then clears the handler, so a second call does nothing until
     * setSilentLoginHandler is called again.
     */
    public void callSilentLogin() {
        if (this.silentLoginHandler != null) {
            this.silentLoginHandler.complete("");
            this.silentLoginHandler = null;
        }
    }

    public long getApkInstallMillis() {
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String launchStr = localStorageHelp.getItem("FIRST_OPPEN_TIME_01");
        // Returns now when no first-open stamp exists, giving a day interval of 0; unlike
        // isNewUser it never writes the stamp.
        if (TextUtils.isEmpty(launchStr)) return System.currentTimeMillis();
        return Long.parseLong(launchStr);
    }

    /**
     * Counts calendar days in the default time zone. Both times are cut to midnight by formatting
     * and reparsing as yyyyMMdd, then the millisecond gap is divided by 86 400 000. For example,
     * 23:50 on one day to 00:10 the next gives 1. A parse failure returns 0.
     */
    public static int getDayInterval(long endMillis, long startMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date startDate = new Date(startMillis);
        Date endDate = new Date(endMillis);
        // 先将时间类型转换抹掉时分秒再计算
        try {
            startDate = format.parse(format.format(startDate));
            endDate = format.parse(format.format(endDate));
        } catch (Exception e) {
            return 0;
        }
        return (int) ((endDate.getTime() - startDate.getTime()) / (24 * 60 * 60 * 1000));
    }

    public static int getDayInterval(long startMillis) {
        // Days from startMillis up to now, with the same calendar rule.
        return getDayInterval(System.currentTimeMillis(), startMillis);
    }

    /**
     * 是否是新的一天
     *
     * @return
     */
    public boolean isNewDay() {
        // The first call writes the stamp and returns true. Later calls return true when today's
        // date is after the stamp's date, and they do not move the stamp; updateDayTimeFlag must
        // do that. If reparsing fails, the raw instants are compared instead.
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String launchStr = localStorageHelp.getItem("TIME_DAY_FLAG");
        if (TextUtils.isEmpty(launchStr)) {
            localStorageHelp.setItem("TIME_DAY_FLAG", String.valueOf(System.currentTimeMillis()));
            return true;
        }
        long perMillis = Long.parseLong(launchStr);
        Date lastInstallTime = new Date(perMillis);
        Date curDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            lastInstallTime = simpleDateFormat.parse(simpleDateFormat.format(lastInstallTime));
            curDate = simpleDateFormat.parse(simpleDateFormat.format(curDate));
        } catch (Exception ignored) {
        }
        return curDate.after(lastInstallTime);
    }

    /**
     * 更新每天计数flag
     */
    public void updateDayTimeFlag() {
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        // Marks today as handled for isNewDay and isShowBMatrixDialog.
        localStorageHelp.setItem("TIME_DAY_FLAG", String.valueOf(System.currentTimeMillis()));


    }

    public void checkIsNextDayStart() {
        // Fires the "onNextDay" event when exactly one calendar day has passed since first open,
        // and again on each call made that same day.
        long installTime = getApkInstallMillis();
        int dayToday = getDayInterval(installTime);
        if (dayToday == 1) {
            //第二天启动
            ReflectionCallUtil.onGDTActionEvent("onNextDay");
        }
    }

    /**
     * True only when first open was on an earlier calendar day and isNewDay reports a date change
     * since TIME_DAY_FLAG. On the install day isNewDay is never called, so its stamp is not
     * written then. This method does not update the flag itself.
     */
    public boolean isShowBMatrixDialog() {
        //当天是否弹出
        boolean isNextDay = false;
        long installTime = GameUtil.getInstance().getApkInstallMillis();
        int dayToday = GameUtil.getInstance().getDayInterval(installTime);
        if (dayToday > 0) {
            if (isNewDay()) {
                isNextDay = true;
            } else {
                //今天已经弹出
                isNextDay = false;
            }
        } else {
            //当天安装 当天不需要弹出
            isNextDay = false;
        }
        return isNextDay;
    }

    /**
     * 获取手机当前的可用空间大小
     * 5M以上 进行聚合广告的初始化
     *
     * @return
     */
    public boolean isAllwoInitTopOnSdk() {
        // Needs at least 5 MiB free on the data partition after integer division. For example, 5
        // 242 880 bytes gives 5 and true, while one byte less gives 4 and false.
        File fileData = Environment.getDataDirectory(); //data 磁盘
        StatFs statDataFs = new StatFs(fileData.getPath());
        long availableBytes = statDataFs.getAvailableBytes(); //可用空间  B
        long availableMegabytes = availableBytes / 1024 / 1024; //可用空间  M
        return availableMegabytes >= 5 ? true : false;
    }

    public boolean isDebug(Context context){
        if(context.getApplicationInfo()!=null){
            // Reads the manifest's debuggable flag, not the IS_DEBUG_VERSION field.
            return  (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }else{
            return false;
        }
    }
    //是否需要强制日志
    public static boolean isNeedJavaLogFile(Context context){
        LocalStorageHelp localStorageHelp =
                LocalStorageHelp.getInstance(context, "100000", "100000");
        // Any non-empty stored value turns this on, not just "1".
        String value = localStorageHelp.getItem("NeedJavaCatlog");
        if (!TextUtils.isEmpty(value)) return true;
        return false;

    }

    public boolean isErgeVisersion(){
        return true;
    }

    public boolean isOPPOGameVersion(){
        return false;
    }

    //是否使用TopOn广告
    public boolean isUseToponAds(){
       return true;
    }

    //是否使用广告代金券
    public boolean isUseingAdVoucher() {
        // Fixed false, so the voucher step in the ad gates never blocks an ad.
        return false;
    }

    //是否是主流手机厂商
    public static boolean isMainManufacturer() {

        // The manufacturer is lower-cased and matched by substring against five fixed brand names,
        // so a name that contains one of them also counts.
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        if (manufacturer.indexOf("huawei") >= 0
                || manufacturer.indexOf("vivo") >= 0
                || manufacturer.indexOf("oppo") >= 0
                || manufacturer.indexOf("xiaomi") >= 0
                || manufacturer.indexOf("redmi") >= 0) {
            return true;
        }
        return false;
    }

    public static void goToMarket(Activity activity, String pkg,String downloadUrl) {
        //验证是否已安装该包名
        final PackageManager packageManager = activity.getPackageManager();
        Intent intent=packageManager.getLaunchIntentForPackage(pkg);
        if(intent != null){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            activity.startActivity(intent);
        }else if(isMainManufacturer()){
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            if(TextUtils.isEmpty(downloadUrl)){
                if(!activity.isFinishing()){
                    Toast.makeText(activity.getApplicationContext(), "错误:下载链接为空！", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            GameUtil.downLoadApk(activity, downloadUrl, new CompletionHandler<String>() {
                @Override
                public void complete(String v) {
                }
                @Override
                public void complete() {
                }
                @Override
                public void setProgressData(String value) {
                }
            });
            // The "starting download" toast shows right after the download is queued, before any
            // result arrives; the no-op handler discards that result.
            if(!activity.isFinishing()){
                Toast.makeText(activity.getApplicationContext(), "开始下载...", Toast.LENGTH_SHORT).show();
            }
        }
    }



}
