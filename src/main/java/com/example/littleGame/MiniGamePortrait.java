package com.example.littleGame;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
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

/** 负责竖屏游戏 */
public class MiniGamePortrait extends BaseActivity {
    private DWebView dwebView;
    /**
     * Static, so the value outlives this instance and is shared by every instance of the class;
     * onResume writes gameid back into GameUtil.
     */
    private static String gameName = "";
    private static String gameid = "";
    /**
     * Set by sendTDData(1) in onCreate and read by sendTDData(2) in onDestroy to compute the play
     * time.
     */
    private long startTime = 0;
    private myAndServer andServer;
    /**
     * Copied from GameUtil.isH5Game in onCreate. It picks between loading from a file URL and
     * serving through andServer, and it guards every server call in the lifecycle methods.
     */
    private Boolean isRunAndServer=false;
    /**
     * Held so onDestroy can cancel the countdown started by initMustPlayLayer.
     */
    private Timer mustPlayTimer;

    /**
     * 启动本地服务器，启动完成后通过http加载游戏入口 (服务器重启时页面已加载, 不再重新加载)
     */
    private void initAndServer(){
        if(!isRunAndServer){
            return;
        }
        andServer = new myAndServer();
        andServer.setContext(this);
        andServer.setListerner(new myAndServer.myAndServerListerner() {
            @Override
            public void onStarted() {
                // The port is read inside the callback because it is only known once the server
                // has started.
                String url = "http://localhost:" + andServer.GetCurPort().toString()  + "/index.html";
                 // onStarted fires again whenever onResume or onRestart restarts the server. Once
                 // the page has a URL this check skips the load, so the running game is not
                 // reloaded.
                 if(dwebView!=null && dwebView.getUrl() == null) {
                     dwebView.loadUrl(url);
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
        andServer.StartServer();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        // GameUtil gets this activity as its context before preLoadAd and the other GameUtil calls
        // below run.
        GameUtil.getInstance().setContext(this);

        // 进入游戏 检测是否有未加载的广告 预加载
        preLoadAd();
        // Must be set before the load branch and initAndServer, which both read it.
        isRunAndServer=GameUtil.getInstance().isH5Game();
        DataStatistics.onPushData(this,"游戏进程","启动");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String idStr = (String) bundle.get("gameid");
            String userid = (String) bundle.get("userid");
            Log.e("TEST_LIU", "onCreate: 2222222222222222");
            // Both extras must be present; if either is missing, GameUtil keeps whatever app id
            // and user id it already held.
            if (idStr != null && userid != null) {
                GameUtil.getInstance().setUserId(userid);
                GameUtil.getInstance().setAppId(idStr);
                GameUtil.getInstance().setContext(this);
                GameUtil.getInstance().InitDefaultList();
            }
        }

        // Taken after the extras are applied, so the static field holds the game this activity was
        // launched for.
        gameid = GameUtil.getInstance().getAppId();

        gameName = GameUtil.getInstance().getGameName();
        GameUtil.getInstance().pushActivity(this);
        UIHelper.ShowDrawerMatrix(this, (ViewGroup) findViewById(R.id.main));
        if (GameUtil.getInstance().isOpenSplashAd() == true) {
            DataStatistics.onPushData(this,"游戏进程","开屏展示广告");
            ReflectionCallUtil.showSplash(this);
        }
        initTitleLayer();
        dwebView = (DWebView) this.findViewById(R.id.webview);

        // Remote web debugging is turned on only when the app is built debuggable.
        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // JsApi goes into the default namespace, while the local storage and ad bridges are
        // exposed to the page under "ls" and "ad".
        dwebView.addJavascriptObject(new JsApi(this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this, null), "ad");
        WriteHandlingWebViewClient webViewClient = new WriteHandlingWebViewClient(dwebView);
        // The client is handed DataManager's native ad config save handler as its login data
        // callback.
        webViewClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        dwebView.setWebViewClient(webViewClient);

        // 非H5游戏 直接从本地文件读取
        if(!isRunAndServer){
            String url = "file://" + GameUtil.getInstance().getGameEntryPath();
            dwebView.loadUrl(url);
        }else{ // H5游戏 打开本地服务器
            initAndServer();
        }

        // Handed to GameUtil after loading starts, so code outside this activity can reach the
        // page.
        GameUtil.getInstance().setDWebView(dwebView);
        initUI();
        gameName = GameUtil.getInstance().getGameName();

        // Stamps startTime. This call must come before sendTDData(2) in onDestroy, or the duration
        // is measured from zero.
        sendTDData(1);
        openTimedTask();
        initTimedTask();
        initRandomButton();
        initMustPlayLayer();

    }

   // 开启随机游戏
    private void initRandomButton(){
          ImageView button=findViewById(R.id.random_game_button);
          setClickAction(button);
          button.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  GameUtil.getInstance().randomPalyGame();
              }
          });
    }


    @Override
    protected void OnReset () {
        super.OnReset();
        dwebView.reload();
    }



    @Override
    protected void onDestroy() {
        // Removes the activity that onCreate pushed onto GameUtil.
        GameUtil.getInstance().popActivity(this);
        sendTDData(2);
        DataStatistics.onPushData(this,"游戏进程","退出");
        super.onDestroy();
        // The web view is destroyed after super.onDestroy, and then the local server and the
        // countdown timer are stopped.
        dwebView.destroy();
        if(isRunAndServer){
            if(andServer!=null){
                andServer.StopServer();
            }
        }
        // Cancelling stops the countdown task from touching this activity's views after the
        // activity is gone.
        if(mustPlayTimer!=null){
            mustPlayTimer.cancel();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("TEST_LIU", "onNewIntent: MiniGameLandscape");
    }

    private static boolean isJumpToMall = false;

    @Override
    public void openCommonMall() {
        super.openCommonMall();
        // Static flag shared with onResume, which clears it when an activity of this class comes
        // back to the front.
        isJumpToMall = true;
        gameid = GameUtil.getInstance().getAppId();
        Intent intent = new Intent(this, StartGameActivity.class);
        intent.putExtra("type", "formall");
        intent.putExtra("screenOrientation", "portrait"); // portrait 表示竖屏 landscape表示横屏
        // REORDER_TO_FRONT brings an existing StartGameActivity to the front instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Type 1 logs an open event with the game name and stamps startTime. Any other type maps the
     * elapsed seconds to the smallest level not below them. For example, 250 seconds gives the key
     * 游戏时长300, while 1500 seconds matches no level, so the key stays 游戏时长1000.
     */
    private void sendTDData(int type) {
        // 游戏埋点 在这里 游戏打开 游戏时长 游戏上报结束
        // 游戏类型
        // 游戏打开 游戏时长 游戏关闭
        Map<String, Object> map = new HashMap<>();
        long curTime = System.currentTimeMillis();
        String keyname = "";

        if (type == 1) {
            // 游戏打开
            startTime = curTime;
            keyname = "游戏打开";
            map.put(keyname, gameName);
        } else {
            // 游戏关闭  区分时长100 300 500 800 1000
            int playMillis = (int) curTime - (int) startTime;
            // Integer division already truncates to whole seconds; for example, 61999 ms becomes
            // 61.
            int playSeconds = (int) Math.floor(playMillis / 1000);

            int[] levels = {100, 300, 500, 800, 1000};
            int shiChang = 1000;
            for (int i = 0; i < levels.length; i++) {
                if (playSeconds <= levels[i]) {
                    shiChang = levels[i];
                    break;
                }
            }
            map.put("游戏时长"+ shiChang, gameName);

        }
        // Both event kinds go out under the same event id, and the open or bucket key travels in
        // the map.
        TCAgent.onEvent(this, "log.1.0.0",keyname, map);

    }


    @Override
    protected void onPause() {
        super.onPause();
        GameUtil.getInstance().needShowInterstitialAd();
        if (GameUtil.getInstance().isH5Game()) {
            // Only H5 games get the page-side audio_suspend handler call, but the web view itself
            // is paused in every case.
            dwebView.callHandler("audio_suspend", new Object[]{});
        }
        dwebView.onPause();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // 有可能需要重新初始化 如果从其他的游戏跳转过来了
        GameUtil.getInstance().setContext( this );
        // The static gameid recorded in onCreate or openCommonMall is written back, overriding any
        // app id another game may have set meanwhile.
        GameUtil.getInstance().setAppId(gameid);
        Log.e("TEST_LIU", "onResume: MiniGamePortrait");
        DataStatistics.onPushData(this,"游戏进程","进入前台");
        // 从商城跳转过来的
        if (MiniGamePortrait.isJumpToMall) {
            // Toggling true yields false, so this just clears the flag set by openCommonMall.
            MiniGamePortrait.isJumpToMall = !MiniGamePortrait.isJumpToMall;
        }
        dwebView.onResume();
        if (GameUtil.getInstance().isH5Game()) {
            dwebView.callHandler("audio_resume", new Object[]{});
        }

        // The flag is cleared before reloading, so the page reloads only once for each loss.
        if (GameUtil.getInstance().isWebGlLost() == true) {
            GameUtil.getInstance().setWebGlLost(false);
            dwebView.reload();
        }
        // 重启本地服务器
        if(isRunAndServer) {
            if (andServer != null) {
                // Stop, then start; onStarted then finds that the page already has a URL and does
                // not reload it.
                andServer.StopServer();
                andServer.StartServer();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 再次启动连接
        if(isRunAndServer) {
            if (andServer != null) {
                andServer.StopServer();
                andServer.StartServer();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataStatistics.onPushData(this,"游戏进程","进入后台");
        // 关闭h5服务
        if(isRunAndServer) {
            if (andServer != null) {
                andServer.StopServer();
            }
        }
    }

    /**
     * 添加必玩标识 并且添加倒计时功能
     */
    private void initMustPlayLayer(){
            // If the current game is not a must-play game, nothing is shown and no timer starts.
            MustPlayLogic logic=MustPlayLogic.getInstance();
            if(!logic.currentGameIsMustPlay()){
                return;
            }
            // Treated as remaining seconds. Each one-second tick raises curTime[0] by one, and the
            // difference is split into minutes and seconds.
            long lastTime= logic.getLastMustPlayGameTime();
            // A one-element array, so the TimerTask can change a value captured from this method.
            long curTime[]={0};
            RelativeLayout layout=findViewById(R.id.mustPlayLayout);
            layout.setVisibility(View.VISIBLE);
            TextView textView=findViewById(R.id.mustPlayText);
            Timer timer=new Timer();
            mustPlayTimer=timer;
            StringBuilder stringBuilder= new StringBuilder();
            // Runs at once and then every 1000 ms on the Timer's own thread, which is why view
            // updates go through runOnUiThread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                     long val=lastTime-curTime[0];
                     // The must-play status is checked on each tick, so losing it ends the
                     // countdown early.
                     if(val>0  && logic.currentGameIsMustPlay() ){
                         // For a val of 125, min is 2 and sec is 5, so the zero-padding branch
                         // shows 必玩倒计时2:05.
                         long min=(long) Math.floor(val/60);
                         long sec=val%60;
                         String text="必玩倒计时";
                         String timeText="";
                         stringBuilder.setLength(0);
                         if(sec<10){
                             timeText=text+String.valueOf(min)+":"+"0"+String.valueOf(sec);
                         }else{
                             timeText=text+String.valueOf(min)+":"+String.valueOf(sec);
                         }
                         stringBuilder.append(timeText);
                         runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 textView.setText(stringBuilder.toString());
                             }
                         });
                         curTime[0]++;
                     }else{
                            runOnUiThread(new Runnable() {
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
