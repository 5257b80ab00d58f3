/*
 * Runs a mini game chosen by intent extras in a bridged WebView. A plain game loads straight from
 * a local file; an H5 game loads through a local HTTP server, whose start callback loads
 * index.html from the server's port. onCreate applies the passed user and game ids to the GameUtil
 * singleton, sets up the bridges, drawer, splash and title, then starts one of the two load paths
 * and the optional must-play countdown. Lifecycle methods stop the server on stop and restart it
 * on restart and resume, and they push statistics events. Static fields carry the game name, game
 * id and a hub-jump flag across instances, and sendTDData records the open event and a bucketed
 * play duration.
 */
package com.example.littleGame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.service.myWebSite.myAndServer;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.example.littleGame.utils.MustPlayLogic;
import com.tendcloud.tenddata.TCAgent;
import com.calsanex.txmjmxhc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.WriteHandlingWebViewClient;

public class MiniGameLandscape extends BaseActivity {
    private myAndServer andServer;
    /**
     * Set from GameUtil.isH5Game in onCreate; it decides which load path runs and gates every
     * server call.
     */
    private Boolean isRunAndServer = false;
    private DWebView dwebView;
    /**
     * Set when leaving for the hub and cleared on the next resume, which restores user landscape
     * orientation.
     */
    private static boolean isJumpToMall=false;
    private static String gameName = "",gameid="";
    /**
     * Reset to the open time by sendTDData(1) and read by sendTDData(2) to compute play duration.
     */
    private long startTime = 0;
    private Timer mustPlayTimer;
    private void initAndServer() {
        if (!isRunAndServer)
            return;
        andServer = new myAndServer();
        andServer.setContext(MiniGameLandscape.this);
        andServer.setListerner(new myAndServer.myAndServerListerner() {
            @Override
            public void onStarted() {
                String gamepaa = "index.html";
                String CurUrl = "http://localhost:" + andServer.GetCurPort().toString() + "/" + gamepaa;
                // The URL is loaded only while the WebView has none, so the server restarts done
                // on resume and restart do not reload a running game.
                if (dwebView != null && dwebView.getUrl() == null) {
                    dwebView.loadUrl(CurUrl);
                }
            }

            @Override
            public void onStopped() {
                System.out.println("onStopped");
            }

            @Override
            public void onException(Exception e) {
                System.out.println(e.toString());
            }
        });

        andServer.initServer();
        // initServer runs before StartServer; the page itself loads later, in onStarted.
        andServer.StartServer();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_test2);
        DataStatistics.onPushData(this,"游戏进程","启动");
        Log.e("TEST_LIU", "onCreate: =========>  MiniGameLandscape");
        GameUtil.getInstance().setContext(this);
        GameUtil.getInstance().pushActivity(this);
        Bundle extent = getIntent().getExtras();
        if(extent!=null){
            String _gameid = (String) extent.get("gameid");
            String userId = (String) extent.get("userid");
            // Both ids must be present to switch GameUtil to the new game; otherwise the singleton
            // keeps its previous ids and list.
            if(_gameid!= null && userId != null) {

                GameUtil.getInstance().setUserId(userId);
                GameUtil.getInstance().setAppId(_gameid);
                GameUtil.getInstance().InitDefaultList();
            }
        }


        isRunAndServer = GameUtil.getInstance().isH5Game();
        //WebView 初始化
        dwebView = (DWebView) findViewById(R.id.webview);
        DWebView.setWebContentsDebuggingEnabled(GameUtil.getInstance().isDebug(this));
        dwebView.addJavascriptObject(new JsApi(this),null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this),"ls");
        dwebView.addJavascriptObject(new AdApi(this, null),"ad");
        //写本地文件回调
        WriteHandlingWebViewClient writeClient = new WriteHandlingWebViewClient(dwebView);

        writeClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        dwebView.setWebViewClient(writeClient);
        GameUtil.getInstance().setDWebView(dwebView);

        initUI();
        // Name and id are read back from GameUtil after the extras are applied, and kept in
        // statics for analytics and for onResume.
        gameName = GameUtil.getInstance().getGameName();
        gameid = GameUtil.getInstance().getAppId();
        UIHelper.ShowDrawerMatrix(this, (ViewGroup) findViewById(R.id.main));
        boolean isOparn = GameUtil.getInstance().isOpenSplashAd();
        if(isOparn){
            DataStatistics.onPushData(this,"游戏进程","开屏展示广告");
            ReflectionCallUtil.showSplash(this);
            DataStatistics.onPushData(this,"游戏进程","开屏广告关闭");
        }
        initTitleLayer();

        //!!!注意： 初始化和启动Srever!!!
        if(!isRunAndServer) {
            initWebView();
        }else{
            initAndServer();
            sendTDData(1);
            openTimedTask();
            initTimedTask();
        }
        initRandomButton();
        initMustPlayLayer();
    }


    private void initRandomButton(){
        ImageView imgview = findViewById(R.id.random_game_button);
        setClickAction(imgview);
        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameUtil.getInstance().randomPalyGame();
            }
        });
    }

    public void initWebView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String gamepath = GameUtil.getInstance().getGameEntryPath();
                dwebView.loadUrl("file://" + gamepath);
                sendTDData(1);
                openTimedTask();
                initTimedTask();
            }
        });
    }

    @Override
    protected void OnReset() {
        super.OnReset();
        dwebView.reload();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The server is stopped and started again here, and onResume, which follows a restart,
        // repeats the same pair.
        if(isRunAndServer && andServer!=null){
            andServer.StopServer();
            andServer.StartServer();
        }

    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed first and nulled near the end. Before the superclass teardown,
        // sendTDData(2) reports the duration, and the server and the must-play timer are stopped.
        dwebView.destroy();
        GameUtil.getInstance().popActivity(this);
        // 父类 onDestroy 放在最后调用
        DataStatistics.onPushData(this,"游戏进程","退出");
        sendTDData(2);
        if(isRunAndServer && andServer!=null){
            andServer.StopServer();
        }
        if(mustPlayTimer!=null){
            mustPlayTimer.cancel();
        }
        dwebView = null;
        super.onDestroy();
    }


    //这里加上去，防止旧服小游戏BUG，第一步先跳到大厅，再从大厅跳回来
    public void testJump() {
        openCommonMall();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void openCommonMall() {
        super.openCommonMall();
        isJumpToMall = true;
        gameid = GameUtil.getInstance().getAppId();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, StartGameActivity.class);//通过ComponentName来指定该Activity所在的包路径已经完整类名
        intent.putExtra("type", "formall");
        intent.putExtra("screenOrientation","landscape");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataStatistics.onPushData(this,"游戏进程","进入后台");
        if(isRunAndServer && andServer !=null){
            andServer.StopServer();
        }

    }

    @Override
    protected void onPause() {
        dwebView.onPause();
        // H5 games get an audio_suspend call into the page here, and an audio_resume call in
        // onResume.
        if(GameUtil.getInstance().isH5Game())
            dwebView.callHandler("audio_suspend",new Object[]{});
        super.onPause();
        GameUtil.getInstance().needShowInterstitialAd();
    }

    @Override
    protected void onResume() {
        dwebView.onResume();
        if(GameUtil.getInstance().isH5Game())
            dwebView.callHandler("audio_resume",new Object[]{});
        super.onResume();
        GameUtil.getInstance().setContext(this);
        GameUtil.getInstance().setAppId(gameid);
        DataStatistics.onPushData(this,"游戏进程","进入前台");
        // The flag is consumed once, so landscape is requested only on the first resume after a
        // hub jump.
        if(isJumpToMall==true) {
            isJumpToMall=false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        boolean isWebGlLost = GameUtil.getInstance().isWebGlLost();
        if(isWebGlLost == true){
            GameUtil.getInstance().setWebGlLost(false);
            dwebView.reload();
        }
        // For H5 games the server is stopped and restarted on every resume.
        if(isRunAndServer && (andServer !=null)) {
            andServer.StopServer();
            andServer.StartServer();
        }

    }


   private void sendTDData(int flag){

        Map<String, Object> map = new HashMap<>();
        long curTime = System.currentTimeMillis();
        String keyname = "";

        // Flag 1 records the open event and resets startTime; any other flag reports the time
        // since then under a bucketed key.
        if(flag==1) {
            startTime = curTime;
            keyname = "游戏打开";
            map.put(keyname,gameName);
        }else{
            // Elapsed milliseconds become whole seconds, and the first level not below that is
            // chosen. For example, 250 s gives 300, so the key ends in 300; anything over 1000 s
            // keeps the default 1000.
            int tempval =(int) curTime - (int) startTime;
            int timerstage = (int) Math.floor(tempval/1000);
            int levels[] = new int[]{100,300,500,800,1000};
            int pos = 1000;
            for(int i=0;i<5;i++){
                if(timerstage <= levels[i]) {
                    pos = levels[i];
                    break;
                }
            }
            map.put("游戏时长"+pos,gameName);
        }
       // For the duration event keyname stays empty, and only the map carries the bucket key and
       // game name.
       TCAgent.onEvent(this, "log.1.0.0", keyname, map);
    }


    private void initMustPlayLayer(){
        final MustPlayLogic logic= MustPlayLogic.getInstance();
        // The countdown layer is shown only when MustPlayLogic marks the current game as
        // must-play.
        boolean val = logic.currentGameIsMustPlay();
        if(!val){
            return;
        }
        long lastTime = logic.getLastMustPlayGameTime();
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.mustPlayLayout);
        layout.setVisibility(View.VISIBLE);
        final TextView textView = (TextView) findViewById(R.id.mustPlayText);
        // A single-element array lets the timer task advance its tick count, one per 1000 ms run.
        final long[] curTime = {0};
        Timer timer = new Timer();
        mustPlayTimer = timer;
        // The builder is shared with the posted Runnable, which reads it later on the UI thread.
        final StringBuilder stringBuilder = new StringBuilder();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Remaining seconds are shown as minutes and zero-padded seconds. For example, 125
                // remaining gives min 2 and sec 5, shown as 2:05.
                long temp_val = lastTime-curTime[0];
                // Once the time runs out or the game stops being must-play, the layout is hidden
                // and the timer cancels itself.
                if( temp_val>0 && logic.currentGameIsMustPlay()) {
                    long min = (long) (Math.floor(temp_val / 60));
                    long sec = temp_val % 60;
                    stringBuilder.setLength(0);
                    String data = "必玩倒计时"+String.valueOf(min)+":";
                    if(sec<10){
                        data+="0"+String.valueOf(sec);
                    }
                    else {
                        data+=String.valueOf(sec);
                    }
                    stringBuilder.append(data);
                    MiniGameLandscape.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(stringBuilder.toString());
                        }
                    });
                    curTime[0] += 1;
                }else{

                    MiniGameLandscape.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layout.setVisibility(View.INVISIBLE);
                        }
                    });
                    timer.cancel();

                }
            }
        },0,1000);
    }

}
