/*
 * Exposes native Android operations to JavaScript running in a bridged WebView. Each
 * @JavascriptInterface method takes one argument, casts it to an org.json JSONObject and reads
 * named fields from it. It then either returns a value at once or reports later through a dsbridge
 * CompletionHandler. File operations first turn script paths into device paths with
 * GameUtil.parseRealPath, then hand the work to helper tasks such as ReadFile, WriteFile,
 * RenameFile, Unzip and Downloader. Login, payment, sharing and navigation calls cast the stored
 * Context to BaseActivity or StartGameActivity and delegate to it. The GameUtil singleton is the
 * shared state: the constructor gives it the Context, and later calls read or set its app id,
 * version code and flags.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.ui.ShowDialog;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * The Context given at construction is cast on each call to Activity, BaseActivity or
 * StartGameActivity, so a method that needs one of those types throws ClassCastException if this
 * object was built with a different Context.
 */
public class JsApi {
    Context mContent;
    /**
     * Set when the object is built, so runMiniGame also ignores launches within 2000 ms of
     * construction, not only within 2000 ms of the last accepted launch.
     */
    private long preOpenTime = System.currentTimeMillis();
    public JsApi(Context context)
    {
        this.mContent = context;
        // GameUtil gets the Context here because later calls such as parseRealPath, runGame and
        // getAppVersionCode go through that singleton and not through this object.
        GameUtil.getInstance().setContext(context);
    }
    @JavascriptInterface
    public String testSyn(Object msg) {
        return  msg + "［syn call］";
    }

    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {
        // Completes at once; the script receives the argument's string form with a fixed suffix.
        handler.complete(msg + " [ asyn call]");
    }

    @JavascriptInterface
    public void testNoArgAsyn(Object msg, final CompletionHandler<String> handler)
    {
        handler.complete("testNoArgAsyn   called [ asyn call]");
    }

    public String testNever(Object msg) throws JSONException {
        JSONObject jsonObject=(JSONObject)msg;
        return jsonObject.getString("msg") +  "[ never call]";
    }

    @JavascriptInterface
    public void callProgress(Object msg, final CompletionHandler<Integer> handler) {
        // 11000 ms total with a 1000 ms interval gives about one tick a second. The anonymous
        // subclass's own counter starts at 10, so the script gets progress values 10, 9, 8 and so
        // on, and onFinish ends the call with 0.
        CountDownTimer mTimer = new CountDownTimer(11000, 1000) {
            int index = 10;

            @Override
            public void onTick(long millisUntilFinished) {
                // setProgressData sends an intermediate value and leaves the JS callback open;
                // only complete in onFinish closes it.
                handler.setProgressData(index--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        };
        mTimer.start();
    }

    @JavascriptInterface
    public String readFileSync(Object msg) throws JSONException, IOException {
        String name = ((JSONObject) msg).getString("name");
        // "name" is a script-side path, resolved to a device path before any file access.
        String path = GameUtil.getInstance().parseRealPath(name);

        // Reads the whole file on the calling bridge thread and returns it as UTF-8 text; I/O
        // errors propagate as IOException.
        return FileInner.ReadFile(path,"utf-8");
    }

    @JavascriptInterface
    public void readFile(Object msg,CompletionHandler<String> handler) throws JSONException
    {
        JSONObject data  = (JSONObject) msg;
        String name =  data.getString("name");
        // getString throws JSONException when "encoding" is absent, so the field is required even
        // though only the path reaches ReadFile.
        String encoding =  data.getString("encoding");
        System.out.print(encoding);
        String filePath = GameUtil.getInstance().parseRealPath(name);
        // The ReadFile task receives only the resolved path and reports its result through the
        // handler.
        new ReadFile(handler).execute(filePath);
    }

    @JavascriptInterface
    public void downloadFile(Object msg,CompletionHandler<String> handler) throws JSONException
    {
        JSONObject data  = (JSONObject) msg;
        String url =  data.getString("url");
        String path =  data.getString("path");
        // An empty path falls back to the virtual cache location.
        if(path.equals("")){
            path = "wx://cache";
        }
        String realPath = GameUtil.getInstance().parseRealPath(path);
        boolean isCache = true;
        if (url.indexOf(".zip") == -1 && realPath.indexOf(".",realPath.lastIndexOf("/")+1) != -1 &&  realPath.indexOf(".",realPath.lastIndexOf("/")+1) != realPath.length()-1) {
            isCache = false;
            url += "?v="+GameUtil.getInstance().getAppVersionCode();
        }
        // Downloader receives the device path, the possibly versioned URL, the handler and the
        // cache flag; the result comes back through the handler.
        Downloader.addLoadTask(realPath,url,handler,isCache);
    }

    /**
     * js游戏文件下载
     */
    @JavascriptInterface
    public void downloadGameFile(Object msg) throws JSONException{
        StartGameActivity startGameActivity = (StartGameActivity) mContent;
        // The raw message is passed unchanged to the loading view; this call fails unless the
        // Context is a StartGameActivity.
        startGameActivity.showLoadingView(msg);
    }

    @JavascriptInterface
    public void saveFile(Object msg,CompletionHandler<String> handler) throws JSONException, IOException {
        JSONObject data  = (JSONObject) msg;
        String srcPath =  data.getString("srcPath");
        String destPath =  data.getString("destPath");
        srcPath = GameUtil.getInstance().parseRealPath(srcPath);
        destPath = GameUtil.getInstance().parseRealPath(destPath);
        // saveFile and copyFile differ only in the boolean given to RenameFile: false here, true
        // in copyFile. Both paths are resolved first.
        new RenameFile(handler, false).execute(srcPath,destPath);
    }

    @JavascriptInterface
    public void copyFile(Object msg,CompletionHandler<String> handler) throws JSONException, IOException {
        JSONObject data  = (JSONObject) msg;
        String srcPath =  data.getString("srcPath");
        String destPath =  data.getString("destPath");
        srcPath = GameUtil.getInstance().parseRealPath(srcPath);
        destPath = GameUtil.getInstance().parseRealPath(destPath);
        new RenameFile(handler, true).execute(srcPath,destPath);
    }

    @JavascriptInterface
    public boolean fileExists(Object msg) throws JSONException {
        // Reads "fileName" as an int, not as a path; a non-numeric value makes getInt throw
        // JSONException.
        int fileId = ((JSONObject) msg).getInt("fileName");
        String expansionPath = mContent.getFilesDir().getPath() + "/users/"+GameUtil.getInstance().getAppId();
        // Builds filesDir/users/<appId>/<id>; for example, app id "g1" and fileName 42 give
        // ".../files/users/g1/42". parseRealPath is not used here.
        String path = expansionPath + "/"+fileId;
        return FileInner.Exists(path);
    }

    @JavascriptInterface
    public void writeFile(Object msg,CompletionHandler<Boolean>handler) throws JSONException, IOException {
        JSONObject data  = (JSONObject) msg;
        String path =  data.getString("path");
        String content =  data.getString("data");
        String encoding =  data.getString("encoding");

        String filePath = GameUtil.getInstance().parseRealPath(path);
        // All three fields are required. The write runs in the WriteFile task and reports a
        // Boolean; writeFileSync does the same write on the calling thread.
        new WriteFile(handler).execute(filePath,content,encoding);
    }

    @JavascriptInterface
    public Boolean writeFileSync(Object msg) throws JSONException {
        JSONObject data  = (JSONObject) msg;
        String path =  data.getString("path");
        String content =  data.getString("data");
        String encoding =  data.getString("encoding");
        String filePath = GameUtil.getInstance().parseRealPath(path);
        return FileInner.WriteFile(filePath,content,encoding);
    }


    @JavascriptInterface
    public void deleteFile(Object msg,CompletionHandler<Boolean>handler) throws JSONException {
        String name = ((JSONObject) msg).getString("name");
        // The resolved path goes to the same DeleteFile task that delMemorys uses for the whole
        // games directory.
        new DeleteFile(handler).execute(GameUtil.getInstance().parseRealPath(name));
    }

    @JavascriptInterface
    public void getFileSizes(Object msg,CompletionHandler<Long> handler) throws JSONException {
        // Ignores the message and sums sizes under filesDir/games, covering every stored game and
        // not only the current one.
        String expansionPath = mContent.getFilesDir().getPath() + "/games";
        new GetFileSizes(handler).execute(expansionPath);
    }

    @JavascriptInterface
    public void delMemorys(Object msg,CompletionHandler<Boolean>handler) throws JSONException {
        String expansionPath = mContent.getFilesDir().getPath() + "/games";
        // Deletes the entire filesDir/games tree, which removes every downloaded game; isGameExist
        // reports false afterwards because test.html is gone.
        new DeleteFile(handler).execute(expansionPath);
    }

    @JavascriptInterface
    public boolean makeDir(Object msg) throws JSONException {
        String path = ((JSONObject) msg).getString("path");
        String newPath = GameUtil.getInstance().parseRealPath(path);
        return FileInner.MakeDir(newPath);
    }

    @JavascriptInterface
    public boolean exists(Object msg) throws JSONException {
        String name = ((JSONObject) msg).getString("name");
        String newPath = GameUtil.getInstance().parseRealPath(name);
        return FileInner.Exists(newPath);
    }

    @JavascriptInterface
    public void unzip(Object msg,CompletionHandler<String> handler) throws JSONException {
        JSONObject data  = (JSONObject) msg;
        String srcPath =  data.getString("srcPath");
        String destPath =  data.getString("destPath");
        srcPath = GameUtil.getInstance().parseRealPath(srcPath);
        destPath = GameUtil.getInstance().parseRealPath(destPath);
        new Unzip(handler).execute(srcPath,destPath);
    }

    @JavascriptInterface
    public String getRealPath(Object msg) throws JSONException {
        String path = ((JSONObject) msg).getString("path");
        // Lets scripts see the device path that the other file methods would use for the same
        // virtual path.
        return GameUtil.getInstance().parseRealPath(path);
    }

    @JavascriptInterface
    public void runMiniGame(Object msg) throws JSONException{
        long now = System.currentTimeMillis();
        // Debounce: a launch is accepted only if more than 2000 ms have passed since the last
        // accepted one. With an accepted call at t=0, a call at t=1500 is ignored and one at
        // t=2500 is accepted.
        if(now - preOpenTime > 2000){
            JSONObject data  = (JSONObject) msg;
            final String gameid =  data.getString("gameid");
            final GameUtil instance = GameUtil.getInstance();
            if (mContent instanceof Activity) {
                final Activity activity = (Activity) mContent;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            instance.setAppId(gameid);
                            instance.runGame();
                        }
                    });
                }
            }
            // The timestamp is refreshed even when the Context is not an Activity or is finishing,
            // so a skipped launch still starts a new 2000 ms window.
            preOpenTime = System.currentTimeMillis();
        }
    }

    @JavascriptInterface
    public boolean isGameExist(Object msg) throws JSONException {
        JSONObject data  = (JSONObject) msg;
        String gameid =  data.getString("gameid");
        String localVersion = GameUtil.getInstance().getGameVersion(gameid);
        String oldVersion = DataManager.getInstance().getGameInfo(gameid).getVersion();
        // A missing or empty local version, or one that differs from the version DataManager holds
        // for this id, counts as stale; the local game directory is cleared and false is returned.
        if(localVersion == null || localVersion.length()==0 || !localVersion.equals(oldVersion)){
            GameUtil.getInstance().clearGamePath(gameid);
            return false;
        }else{
            // When the versions match, presence of games/<id>/test.html is the sign of an
            // installed game.
            return FileInner.Exists(this.mContent.getFilesDir().getPath() + "/games/"+gameid+"/test.html");
        }
    }

    @JavascriptInterface
    public void navigateTo(Object msg,CompletionHandler<Boolean> handler) throws JSONException {
        JSONObject data  = (JSONObject) msg;
        // The casts from get throw ClassCastException if gameid or url is not a string, and get
        // throws JSONException if the field is missing.
        final String appId = (String) data.get("gameid");
        String url = (String) data.get("url");
        if (!data.isNull("path")) {
            String path = (String) data.get("path");
        }
        // The value is discarded, but getString still throws when "extraData" is missing, so
        // scripts must send it.
        data.getString("extraData");
        String listStr = data.getString("list");
        List<GameInfo> gameList = JSONArray.parseArray(listStr,GameInfo.class);
        // The list, a JSON array string parsed by fastjson into GameInfo objects, is stored before
        // the dialog, so it replaces DataManager's list even when the user declines.
        DataManager.getInstance().setGameList(gameList);
        new ShowDialog().show(mContent, "是否跳转到新的游戏", new ShowDialog.OnBottomClickListener() {
            @Override
            public void positive() {
                // On confirm, the app id is set and recorded in history before runGame; the script
                // then gets true. Declining completes with false.
                GameUtil.getInstance().setAppId(appId);
                GameUtil.getInstance().setGameHistory(appId);
                GameUtil.getInstance().runGame();
                handler.complete(true);
            }
            @Override
            public void negative() {
                handler.complete(false);
            }
        });
    }

    @JavascriptInterface
    public  void quitApp(Object msg)
    {
        GameUtil.getInstance().quitApp();
    }

    @JavascriptInterface
    public void share(Object msg,CompletionHandler<Boolean> handler) throws JSONException {
        JSONObject data = (JSONObject) msg;
        String title = (String) data.get("title");
        String text = (String) data.get("text");
        String imgUrl = (String) data.get("imgUrl");
        // title, text and imgUrl must be strings or the casts throw. The handler is passed on, so
        // the activity's share board completes the call.
        BaseActivity activity = (BaseActivity) mContent;
        Logger.i(data.toString());
        activity.openShareBoard(title, text, imgUrl, handler);
    }

    @JavascriptInterface
    public void getAuth(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject data = (JSONObject) msg;
        Logger.i(data.toString());
        // The cast unboxes the Integer that JSONObject stores for whole numbers; a non-integer
        // value throws ClassCastException.
        int type = (int) data.get("platformId");
        BaseActivity activity = (BaseActivity) mContent;
        // Values below 3 go to getThirdAuth with the type; 4 and 5 go to the activity's dedicated
        // login methods. Any other value, including 3, completes with a JSON object whose status
        // is "fail".
        if (type < 3) {
            activity.getThirdAuth(type,handler);
        } else if (type == 4) {
            activity.miLogin(handler);
        }else if(type == 5){
            activity.huaweiLogin(handler);
        }
        else {
            Map map = new HashMap<>();
            map.put("status", "fail");
            map.put("msg", "undefined login platfrom!!!");
            handler.complete(JSON.toJSONString(map));
        }
    }

    @JavascriptInterface
    public void logout(Object msg,CompletionHandler<String> handler) {
        BaseActivity activity = (BaseActivity) mContent;
        activity.logout(handler);
    }


    @JavascriptInterface
    public void oneClickLogin(Object msg,CompletionHandler<String> handler) throws JSONException {
        BaseActivity activity = (BaseActivity) mContent;
        activity.oneClickLogin(handler);
    }

    @JavascriptInterface
    public void miLogin(Object msg,CompletionHandler<String> handler) throws JSONException {
        BaseActivity activity = (BaseActivity) mContent;
        activity.miLogin(handler);
    }

    @JavascriptInterface
    public void miAutoLogin(Object msg,CompletionHandler<String> handler) throws JSONException {
        BaseActivity activity = (BaseActivity) mContent;
        activity.miAutoLogin(handler);
    }


    @JavascriptInterface
    public void xiaomiPay(Object msg,CompletionHandler<String> handler) throws JSONException {
        JSONObject data = (JSONObject) msg;
        // The order string is forwarded unparsed; pay instead parses its order string into
        // PayInfo.
        String order_info = data.getString("order_info");
        BaseActivity activity = (BaseActivity) mContent;
        activity.xiaomiPay(order_info,handler);
    }

    @JavascriptInterface
    public void pay(Object msg, final CompletionHandler<String> handler) throws JSONException {
        JSONObject data = (JSONObject) msg;
        Logger.i(data.toString());
        String orderInfo = data.getString("order_info");
        // order_info is itself a JSON string that fastjson maps onto PayInfo.
        PayInfo info = JSON.parseObject(orderInfo,PayInfo.class);
        BaseActivity activity = (BaseActivity) mContent;
        // Type "1" sends only the inner order string to ReflectionCallUtil; any other type passes
        // the whole PayInfo to the activity's other payment method.
        if (info.getType().equals("1")) {
            ReflectionCallUtil.alipay(activity, info.getOrder_info(), handler);
        }else {
            activity.wechatPay(info,handler);
        }
    }

    @JavascriptInterface
    public void checkMissOrders(Object msg,CompletionHandler<String> handler) throws JSONException {
        BaseActivity activity = (BaseActivity) mContent;
        activity.checkMissOrders(handler);
    }

    @JavascriptInterface
    public void notifyOrderOver(Object msg,CompletionHandler<String> handler) throws JSONException {
        JSONObject data = (JSONObject) msg;
        String order_info = data.getString("order_info");
        BaseActivity activity = (BaseActivity) mContent;
        activity.notifyOrderOver(order_info,handler);
    }

    @JavascriptInterface
    public void notifyLogin(Object msg) {
        // The message is ignored; this only forwards a login event to ReflectionCallUtil.
        ReflectionCallUtil.onGDTActionRegister();
    }

    @JavascriptInterface
    public String getPushToken(Object msg) {
        String token = DataManager.getInstance().getPushToken();
        Log.e("PUSH", "getPushToken: " + token);
        Logger.i("getPushToken: " + token);
        return token;
    }

    @JavascriptInterface
    public void payWechatApp(Object msg, final CompletionHandler<String> handler) throws JSONException {
        JSONObject data = (JSONObject) msg;
        String order_info = data.getString("order_info");
        Logger.i(order_info);
        BaseActivity activity = (BaseActivity) mContent;
        activity.wechatAppPay(order_info,handler);
    }

    @JavascriptInterface
    public void openMall(Object msg) throws JSONException {
        // Storage is opened under the fixed app id "100000" and the current user id, not the
        // running game's app id.
        LocalStorageHelp localStorage = LocalStorageHelp.getInstance(this.mContent,"100000", GameUtil.getInstance().getUserId());
        // Stores epoch seconds as text: 5000123 ms becomes "5000". updateTime and noticeTime are
        // both set before the mall opens.
        localStorage.setItem("updateTime",String.valueOf( (new Date()).getTime() / 1000L));
        localStorage.setItem("noticeTime",String.valueOf( (new Date()).getTime() / 1000L));
        BaseActivity activity = (BaseActivity) mContent;
        activity.openCommonMall();
    }

    @JavascriptInterface
    public void openMiniGamePlatform(Object msg) throws JSONException {
        final BaseActivity activity = (BaseActivity) mContent;
        // startActivity runs on the UI thread, and any exception there is only printed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Intent intent = new Intent(activity, StartGameActivity.class);
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void backToGameActivity(Object msg) throws JSONException {
        BaseActivity activity = (BaseActivity) mContent;
        activity.backToGameActivity();
    }

    @JavascriptInterface
    public void setNavigateList(Object msg) throws JSONException {
        List<Map<String,String>> navagateList = new ArrayList<>();
        JSONObject data = (JSONObject) msg;
        org.json.JSONArray datas = data.getJSONArray("datas");
        for (int i = 0; i < datas.length() ; i++) {
            // Each array element is re-serialized and parsed by fastjson into a string map.
            Map<String,String> item = (Map<String,String>) JSON.parse( datas.get(i).toString());
            // If any item lacks "type", the method returns and nothing is stored; items already
            // collected are dropped.
            if(!item.containsKey("type")){
                return;
            }
            navagateList.add(item);
        }
        // The same list goes to GameUtil as a JSON string and to DataManager as objects, so both
        // stay in step.
        GameUtil.getInstance().setNavigateList(JSON.toJSONString(navagateList));
        DataManager.getInstance().setNavigateList(navagateList);
        Logger.i(JSON.toJSONString(navagateList));
    }

    @JavascriptInterface
    public  void payResultNotification(Object msg) throws JSONException {
        JSONObject data = (JSONObject) msg;
        String productId = data.getString("type");
        String productName = data.getString("name");
        String orderId = data.getString("id");
        // Field names map to arguments as read: "count" becomes priceCNY and "price" becomes
        // priceGold. "status" must be a boolean.
        int priceCNY  = data.getInt("count");
        String channel = data.getString("channel");
        boolean success = data.getBoolean("status");
        int priceGold = data.getInt("price");
        ReflectionCallUtil.onEventPurchase(productId,productName,orderId,priceCNY,channel,success,priceGold);
        Logger.i(data.toString());
    }

    @JavascriptInterface
    public  void updateAppVersionCode(Object msg) throws JSONException {
        JSONObject data = (JSONObject) msg;
        int versionCode = data.getInt("version_code");
        // This value is the "?v=" suffix that downloadFile appends to uncached URLs.
        GameUtil.getInstance().setAppVersionCode(versionCode);

    }

    @JavascriptInterface
    public String getAppInfo(Object msg) throws JSONException {
        // Fixed values regardless of input; isTest is serialized as a JSON boolean and not as
        // text.
        Map map = new HashMap();
        map.put("appId","617");
        map.put("appVersion","1.0.0");
        map.put("isTest",false);
        return JSON.toJSONString(map);
    }

    @JavascriptInterface
    public void finishActivity(Object msg) throws JSONException {
        BaseActivity activity = (BaseActivity) mContent;
        activity.finish();
    }

    @JavascriptInterface
    public boolean isMobileConnected(Object msg) throws JSONException {
        return GameUtil.getInstance().isMobileConnected();
    }

    @JavascriptInterface
    public boolean isWifi(Object msg) throws JSONException {
        return GameUtil.getInstance().isWifi();
    }

    @JavascriptInterface
    public void setWebGlLost(Object msg) throws JSONException {
        GameUtil.getInstance().setWebGlLost(true);
    }

    @JavascriptInterface
    public boolean isMainGameLaunch(Object msg) throws JSONException {
        // getLocalClassName returns the class name relative to the package, and any name that
        // contains "MainGameActivity" matches.
        String className = ((Activity)mContent).getLocalClassName();
        if(className.indexOf("MainGameActivity") >= 0){
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void showProtocol(Object msg) throws JSONException {
        JSONObject data = (JSONObject) msg;
        final int protocolType = data.getInt("index");
        BaseActivity ba = (BaseActivity) mContent;
        // The cast succeeds for null, so this check covers both a missing Context and an activity
        // that is finishing.
        if (ba == null || ba.isFinishing()) {
            return;
        }
        ba.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // "index" is sent unchanged as the protocolType extra. If the start fails, a
                    // toast shows the type and the call fails silently otherwise.
                    Intent intent = new Intent(ba, ProtocolWebViewActivity.class);
                    intent.putExtra("protocolType", protocolType);
                    ba.startActivity(intent);
                }catch (Exception e) {
                    Toast.makeText(ba,"展示用户协议失败 类型" + protocolType,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isAndroidGame(Object msg) throws JSONException {
        return true;
    }

    @JavascriptInterface
    public boolean isErgeVersion(Object msg) throws JSONException {
        return false;
    }

    @JavascriptInterface
    public boolean isOnlineVersion(Object msg) throws JSONException {
        return GameUtil.getInstance().isOnlineVersion();
    }

    @JavascriptInterface
    public void requestPermissions(Object msg, CompletionHandler<String> handler) throws JSONException {
        // Nothing happens unless the Context is an Activity; "agree" is read inside, so a missing
        // field throws only in that case.
        if(mContent != null && mContent instanceof Activity){
            String data = ((JSONObject) msg).getString("agree");
            // Only the exact string "1" records agreement; any other value skips saving but still
            // requests permissions.
            if(!TextUtils.isEmpty(data) && data.equals("1")){
                //保存用户已同意协议
                GameUtil.getInstance().saveUserAgreementStaus();
            }
            BaseActivity activity = (BaseActivity) mContent;
            // The callback is registered before the permission check so the result can reach the
            // script; androidLogin then runs after the request starts.
            activity.setRequestPermissionsCallbck(handler);
            activity.checkAndRequestPermissions();
            HttpUtils.androidLogin(null);
        }
    }

    @JavascriptInterface
    public void silentLogin(Object msg, CompletionHandler<String> handler) throws JSONException {
        // The handler is stored in every case; login starts only once the user agreement is
        // confirmed, and otherwise the handler stays in GameUtil without being completed here.
        GameUtil.getInstance().setSilentLoginHandler(handler);
        if(GameUtil.getInstance().isConfirmUserAgreement()){
            GameUtil.getInstance().callSilentLogin();
        }
    }

    @JavascriptInterface
    public String getProtocolConfig(Object msg) throws JSONException {
        // Returns three fixed page addresses under the keys user, yinsi and contact.
        Map map = new HashMap();
        map.put("user","http://www.company.example/service.html");
        map.put("yinsi","http://www.company.example/privatet.html");
        map.put("contact","http://www.company.example/contact.html");
        return JSON.toJSONString(map);
    }

    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        return "testNoArgSyn called [ syn call]";
    }

    @JavascriptInterface
    public void quietDownload(Object msg) throws JSONException {
    }

    @JavascriptInterface
    public Long getAvailMemory(Object msg) throws JSONException {
        // These memory getters delegate to the MemoryStatistics singleton and return boxed Long
        // values.
        return MemoryStatistics.getInstance().getAvailMemory();
    }

    @JavascriptInterface
    public Long getTotalMemory(Object msg) throws JSONException {
        return MemoryStatistics.getInstance().getTotalMemory();
    }

    @JavascriptInterface
    public Long getCurTotalMemory(Object msg) throws JSONException {
        return MemoryStatistics.getInstance().getCurTotalMemory();
    }

    @JavascriptInterface
    public Long getFileMemoryInfoAvailable(Object msg) throws JSONException {
        return MemoryStatistics.getInstance().getFileMemoryInfoAvailable();
    }

    @JavascriptInterface
    public Long getFileMemoryInfoTotal(Object msg) throws JSONException {
        return MemoryStatistics.getInstance().getFileMemoryInfoTotal();
    }

    @JavascriptInterface
    public String getLoggerList(Object msg) throws JSONException {
        // The logger list is serialized with fastjson, since the bridge returns a String.
        return JSON.toJSONString( MemoryStatistics.getInstance().getLoggerList());
    }

    @JavascriptInterface
    public void getLoggerFileString(Object msg,CompletionHandler<String> handler) throws JSONException {
        String name = ((JSONObject) msg).getString("name");
        // The handler is passed on, so MemoryStatistics completes the call with the named log's
        // contents.
        MemoryStatistics.getInstance().getLoggerFileString(name,handler);
    }

    @JavascriptInterface
    public void addJavaLogger(Object msg) throws JSONException {
        String log = ((JSONObject) msg).getString("log");
        MemoryStatistics.getInstance().addJavaLog(log);
    }

    @JavascriptInterface
    public boolean isOnlineAndOPPOGameVersion(Object msg) throws JSONException {

        // True only for the online version with the server ad setting "dc_a_gamecenter" equal to
        // 1.
        return  GameUtil.getInstance().isOnlineVersion() && DataManager.getInstance().getServerAdConfig("dc_a_gamecenter") == 1;
    }

    @JavascriptInterface
    public String getCurPlatform(Object msg) throws JSONException {
        // A fixed platform string, whatever the input.
        return "vivo";
    }

    @JavascriptInterface
    public String getUserDataPath(Object msg) {
        return "wx://user";
    }

}
