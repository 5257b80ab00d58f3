/*
 * Hosts a DWebView that loads a local asset page, exposes native objects to its JavaScript, and
 * shows a launch image that a one-second timer hides after about two seconds. Through the "se"
 * object, JavaScript starts and binds a music service and pushes song name and play state to it as
 * broadcasts. A receiver, registered once, relays the service's previous, play/pause and next
 * broadcasts back to the page through callHandler. When the page first reaches full progress, or a
 * new intent arrives, a "formall" extra sends the page to the shop and stores an orientation that
 * backToGameActivity later uses to pick the mini-game activity to bring forward. Lifecycle
 * callbacks report usage events, and onDestroy ends the service notification, unregisters the
 * receiver and unbinds.
 */
package com.example.littleGame;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.service.MusicService;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.example.littleGame.utils.ServiceApi;
import com.tencent.smtt.sdk.WebView;
import com.calsanex.txmjmxhc.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

// 游戏主页面

public class StartGameActivity extends  BaseActivity {

    /**
     * Fixed ids written into the GameUtil singleton in onCreate and again on every onResume.
     */
    final String appId = "100000";
    final String userId = "100000";

    /**
     * Set true when JavaScript asks to create the music service and false on endService; while
     * false, song updates from JavaScript and button broadcasts from the service are dropped.
     */
    private boolean isInStateBarUse = false;

    /**
     * Static, so it outlives one instance; onDestroy resets it so a later instance checks its
     * launch intent again on its first full page load.
     */
    private static boolean firstJumpToMall = false;//是否第一次跳转到了商城页面
    public DWebView dwebView;
    private long exitTime = 0;
    private static final int COMPLETED = 0x1234;
    private Timer timer;
    /**
     * Counts timer ticks: ticks at 0, 1000 and 2000 ms see time 0, 1 and 2, so the third tick
     * hides the launch image at about two seconds.
     */
    private int time = 0;

    /**
     * Static state shared by all instances: set when the shop was opened from an intent, and
     * cleared once the user is sent back to a mini-game.
     */
    private static boolean isShowPayModel = false;
    private static String backViewOrientation = "";
    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * Called once from onCreate, before the web view is set up.
     */
    public void loadServerData(){
        HttpUtils.androidLogin(null);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        DataStatistics.onPushData(this, "儿歌主进程", "启动");
        GameUtil.getInstance().setContext(this);
        loadServerData();

        //上报启动数据

        if(GameUtil.getInstance().isNewUser()){
            DataStatistics.onPushData(this, "设备数据", Build.BRAND);
        }

        // The splash ad runs only when both GameUtil checks return true.
        if(GameUtil.getInstance().isOpenSplashAd() && GameUtil.getInstance().isErgeVisersion()){
            DataStatistics.onPushData(this, "儿歌主进程", "开屏展示广告");
            ReflectionCallUtil.showSplash(this);
        }

        // Remote inspection of web contents is turned on only when GameUtil reports a debug build.
        boolean debug = GameUtil.getInstance().isDebug(this);
        GameUtil.getInstance().setAppId(appId);
        GameUtil.getInstance().setUserId(userId);
        dwebView = findViewById(R.id.webview);
        DWebView.setWebContentsDebuggingEnabled(debug);
        dwebView.SetBackGroundPlay(true);
        // The first object is added with no namespace; the others are reached from the page under
        // "ls", "ad" and "se".
        dwebView.addJavascriptObject(new JsApi(this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this,null), "ad");
        ServiceApi serviceApi = new ServiceApi(this,  new ServiceApi.ServiceListener() {
            @Override
            public void createService() {
                // Starts and binds the service; ReceiverService returns early if a receiver
                // already exists, so repeated calls register only one.
                CreateService();
                ReceiverService();
                isInStateBarUse = true;
            }

            @Override
            public void sendSongName(String songName, String coverUrl) {
                if(!isInStateBarUse){
                    return;
                }
                // Song name and cover URL reach the service as extras of an ACTION2 broadcast; the
                // play state goes as ACTION3 below.
                Intent intent = new Intent(MusicService.ACTION2);
                Bundle b = new Bundle();
                b.putString(MusicService.KEY_SONG_NAME, songName); // 歌名
                b.putString(MusicService.KEY_COVER_URL, coverUrl);  // 封面
                intent.putExtras(b);
                sendBroadcast(intent);
            }

            @Override
            public void sendSongState(Boolean playState) {
                if(!isInStateBarUse){
                    return;
                }
                Intent intent = new Intent(MusicService.ACTION3);
                Bundle b = new Bundle();
                b.putBoolean(MusicService.KEY_PLAY_STATE, playState); // 播放状态
                intent.putExtras(b);
                sendBroadcast(intent);
            }

            @Override
            public void endService() {
                // The same ACTION4 broadcast is sent again from onDestroy, so the service is told
                // to end even if JavaScript never calls this.
                Intent intent = new Intent(MusicService.ACTION4);
                sendBroadcast(intent);
                isInStateBarUse = false;
            }
        });
        dwebView.addJavascriptObject(serviceApi, "se");

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        // Built with the normal layout, the video layout and the web view; only its progress hook
        // is overridden here.
        webChromeClient = new VideoEnabledWebChromeClient (nonVideoLayout, videoLayout
                , null, dwebView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                super.onProgressChanged(view, progress);
                // Runs the intent check at 100% progress only while the static flag is false, so
                // later page loads in the same process skip it.
                if (progress == 100){
                    if(!firstJumpToMall){
                        firstJumpToMall = true;
                        checkJumpHtmlPage(getIntent());
                    }
                }

            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
                {

                    @Override
                    public void toggledFullscreen(boolean fullscreen)
                    {

                        // Entering full screen sets the full-screen and keep-screen-on flags, dims
                        // the system bars and forces landscape; leaving clears both flags and
                        // forces portrait, whatever the orientation was before.
                        if (fullscreen)
                        {
                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);
                            // The system UI flags used here exist from API 14 on.
                            if (android.os.Build.VERSION.SDK_INT >= 14)
                            {
                                //noinspection all
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        else
                        {
                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);
                            if (android.os.Build.VERSION.SDK_INT >= 14)
                            {
                                //noinspection all
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            }
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        }

                    }
                });
        webChromeClient.setContext(this);
        dwebView.setWebChromeClient(webChromeClient);

        // A fixed 100% zoom keeps page text from following the system font-size setting.
        dwebView.getSettings().setTextZoom(100);
        dwebView.loadUrl("file:///android_asset/index.html");
        //设置一个静态变量给GameUtil使用
        GameUtil.getInstance().setDWebView(dwebView);
        // Starts the ticks that hide the launch image.
        RunTimer();

        initDeeplink();
        // Reads the push payload from the launch intent right after loading starts and asks the
        // page to open that path.
        navigateToHtmlPage();

        //启动成功,上报数据
        DataStatistics.onPushData(this, "儿歌主进程", "应用启动成");
        openTimedTask();
        getTimedTask().initStartActivityTask();

        GameUtil.getInstance().checkIsNextDayStart();

    }

    /**
     * Any exception, such as malformed JSON or a missing key, is logged and ignored, so a bad
     * payload never stops startup.
     */
    private void navigateToHtmlPage() {
        try {
            String path = getExtraBody();
            if(path!=null){
                Log.e("TEST_LIU", "onCreate: StartGameActivity 33333333333333333");
                dwebView.callHandler("navigateToPage", new Object[]{path}, null);
            }
        } catch (Exception e) {
            Log.e("TEST_LIU", "navigateToHtmlPage: ");
        }
    }

    //获取自定义字段
    private String getExtraBody() throws JSONException {
        // Expects extras with "body" as a JSON string such as {"extra":{"page":"home"}}, which
        // yields "home"; no extras yields null, and a missing key throws JSONException.
        String path = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String msg = (String) bundle.get("body");
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject jsonObjectExtra = jsonObject.getJSONObject("extra");
            path = jsonObjectExtra.getString("page");
        }
        return path;
    }

    private void initDeeplink() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TEST_LIU", "onCreate: onActivityResult   sss"  );
        super.onActivityResult(requestCode, resultCode, data);
        webChromeClient.onResult(requestCode, resultCode,data);
    }

    @Override
    protected void onRestart() {
        Log.e("TEST_LIU", "onCreate: onRestart   sss"  );
        super.onRestart();
    }

    public void showLoadingView(Object param) throws JSONException {
        JSONObject jsonObject = (JSONObject) param;
        String url = jsonObject.getString("url");
        String path = jsonObject.getString("path");
        String gameid = jsonObject.getString("gameid");
        if(path.equals("")){
            path = "wx://cache";
        }

        String realPath = GameUtil.getInstance().parseRealPath(path);
        // Views are touched only inside runOnUiThread, so this method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loading_layer).setVisibility(View.VISIBLE);
                LoadingDialog loadingDialog = new LoadingDialog(StartGameActivity.this, findViewById(R.id.loading_layer));
                loadingDialog.load(url, realPath, gameid);
            }
        });
    }
    @Override
    public void onBackPressed() {
        String url = dwebView.getUrl();
        // Goes back in web history only when there is history and the URL lacks "index/index";
        // otherwise the press counts toward the double-press exit.
        if (dwebView.canGoBack() && url.indexOf("index/index") == -1) {
            dwebView.goBack();

            // After leaving a shop opened from an intent, the user is sent back to the mini-game
            // that opened it.
            if(isShowPayModel){
                isShowPayModel = false;
                backToGameActivity();
            }

        } else {
            // First press at t=10000 ms shows the toast and stores 10000; a press at 11500 (1500
            // ms later) finishes, while one at 12500 only shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                if (!StartGameActivity.this.isFinishing()){
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                }
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
        }

    }

    /**
     * Created with the field initializer on the main thread, so the Timer thread's messages are
     * handled on the main thread.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == COMPLETED) {
                // 计时两秒后隐藏启动图
                if(time >= 2){

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.log).setVisibility(View.INVISIBLE);
                        }
                    });

                    // Cancelling stops further ticks; time still increments once more, which has
                    // no effect.
                    timer.cancel();
                }
                time++;
            }
        }
    };

    private void RunTimer(){

        timer = new Timer();
        TimerTask task = new TimerTask(){
            public void run() {
                Message message = new Message();

                message.what = COMPLETED;
                handler.sendMessage(message);
            }
        };
        // First tick at once, then one every 1000 ms.
        timer.schedule(task, 0, 1000);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also resets the static jump flag so the next instance handles its launch intent.
        dwebView.destroy();
        firstJumpToMall = false;
        Log.e("TEST_LIU", "onDestroy: StartGameActivity");
        //上报退出数据
        DataStatistics.onPushData(this, "儿歌主进程", "退出应用");

        Intent intent = new Intent(MusicService.ACTION4);
        sendBroadcast(intent);
        // The receiver was registered on the application context, so it has to be unregistered on
        // that same context.
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
        }
        // conn is non-null only once CreateService has run.
        if (conn != null) {
            unbindService(conn);
        }

    }
    @Override
    public void onNewIntent(Intent intent) {

        Log.e("TEST_LIU", "onNewIntent: StartGameActivity");
        super.onNewIntent(intent);
        intent.getData();
        // Extras from a relaunch are checked at once, without waiting for a page load.
        checkJumpHtmlPage(intent);

    }
    /**
     * Acts only on extras whose "type" is "formall"; other or missing types are ignored.
     */
    public void checkJumpHtmlPage(Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String type    = (String) bundle.get("type");
            if(type != null){

                if(type.equals("formall")){
                    //需要跳转小程序的商城页面
                    isShowPayModel = true;
                    // Only the exact value "landscape" later picks the landscape activity; any
                    // other value, including null, picks portrait.
                    backViewOrientation = (String) bundle.get("screenOrientation");
                    dwebView.callHandler("goToShop", null, null);

                }

            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //切到后台，会上报。。
        DataStatistics.onPushData(this, "儿歌主进程", "进入后台");
        Log.e("TEST_LIU", "onStop: StartGameActivity");
    }

    @Override
    public void backToGameActivity(){
        // Cleared first so a later back press does not trigger a second return.
        isShowPayModel = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //手动控制横屏竖屏
                 Intent intent;
                if("landscape".equals(backViewOrientation)){
                    intent = new Intent(StartGameActivity.this, MiniGameLandscape.class);
                }else{
                    intent = new Intent(StartGameActivity.this, MiniGamePortrait.class);
                }
                // Brings an existing instance of the chosen activity forward instead of stacking a
                // new one, if one is already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    private MusicConnection conn;
    MusicReceiver mReceiver;
    /**
     * The launch intent's extras are copied to the service intent. The service is both started and
     * bound, so unbinding in onDestroy alone does not stop it. One connection object is kept and
     * reused.
     */
    public void CreateService(){
        Intent intent = new Intent(StartGameActivity.this, MusicService.class);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            intent.putExtras(bundle);
        }

        if (conn == null) conn = new MusicConnection();
        startService(intent);
        System.out.print("进入播放页 CreateService");
        bindService(intent,conn, Context.BIND_AUTO_CREATE);
    }

    public void ReceiverService(){
        // 注册广播 (只注册一次, 否则重新开始服务后按钮会到页面两次)
        if (mReceiver != null) return;
        mReceiver = new MusicReceiver(new Handler());
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens for MAIN_UPDATE_UI with the suffixes "1", "2" and "3".
        intentFilter.addAction(MusicService.MAIN_UPDATE_UI+"1");
        intentFilter.addAction(MusicService.MAIN_UPDATE_UI+"2");
        intentFilter.addAction(MusicService.MAIN_UPDATE_UI+"3");
        getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Only logs; the binder passed in is never kept or used.
     */
    private class MusicConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            System.out.print("onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            System.out.print("onServiceDisconnected");

        }
    }

    /**
     * Each broadcast is handled on the thread of the Handler given to the constructor, not in
     * onReceive itself.
     */
    public class MusicReceiver extends BroadcastReceiver {
        private final Handler handler;
        public MusicReceiver(Handler handler)
        {
            this.handler = handler;
        }
        @Override
        public void onReceive(Context context, final Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A missing extra defaults to 2, so it is handled as "next".
                    int action = intent.getIntExtra(MusicService.UPDATE_ACTION, 2);
                    if(!isInStateBarUse){
                        return;
                    }
                    switch (action) {
                        // Previous and next are echoed to the service as ACTION with
                        // KEY_USR_ACTION 0 or 2 and then passed to the page; play/pause goes only
                        // to the page.
                        case 0:
                            //处理上一首事件
                            Intent intent = new Intent(MusicService.ACTION);
                            intent.putExtra(MusicService.KEY_USR_ACTION, 0);
                            sendBroadcast(intent);
                            System.out.println(0);
                            dwebView.callHandler("servicesPre", new Object[0]);
                            break;
                        case 1:
                            //处理播放/暂停事件
                            System.out.println(1);
                            dwebView.callHandler("servicesPlayOrPause", new Object[0]);
                            break;
                        case 2:
                            //处理下一首事件
                            intent = new Intent(MusicService.ACTION);
                            intent.putExtra(MusicService.KEY_USR_ACTION, 2);
                            sendBroadcast(intent);
                            System.out.println(2);

                            dwebView.callHandler("servicesNext", new Object[0]);
                            break;
                        default:
                            break;
                    }

                }
            });
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);


    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TEST_LIU", "onPause: MiniGameLandscape" + this.getLocalClassName());
        // Pauses the web view while the activity is not in front; onResume resumes it.
        dwebView.onPause();


    }

    @Override
    protected void onResume() {
        // Set again on each resume, before super.onResume, so the shared GameUtil singleton points
        // at this activity and its ids whenever it returns to the front.
        GameUtil.getInstance().setContext(this);
        GameUtil.getInstance().setAppId(appId);
        GameUtil.getInstance().setUserId(userId);

        super.onResume();
        //回到前台,上报数据
        DataStatistics.onPushData(this, "儿歌主进程", "前台");
        dwebView.onResume();
        Log.e("TEST_LIU", "onResume: MiniGameLandscape" + this.getLocalClassName());

        // Checked on every resume.
        GameUtil.getInstance().checkShowInterstitialAd();
        ReflectionCallUtil.onGDTActionEvent("onStart");

    }
    /**
     * Hands a URL to the page's "regNewGameNotice" handler; the null check skips the call if
     * onCreate has not yet set the web view.
     */
    public  void notificationJsShowPopPage(final String url){


        if(dwebView != null){
            dwebView.callHandler("regNewGameNotice", new Object[]{url});
        }
    }


}
