/*
 * Hosts a bundled game in a bridged WebView and runs its startup as a chain of callbacks. onCreate
 * registers this activity, the game id and the WebView with the GameUtil singleton and attaches
 * three JavaScript bridge objects. It then either opens the permission screen or starts the SDKs
 * and the installer directly. When installation completes, the installer's callback builds the
 * home button, which sends a login request; both the response and the error path end in
 * initWebView, which loads the game entry file and dismisses the loading overlay two seconds
 * later. The static gameid is shared across instances: openCommonMall refreshes it before
 * switching to the hub activity, and onResume pushes it back into GameUtil.
 */
package com.example.littleGame;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.calsanex.txmjmxhc.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.WriteHandlingWebViewClient;

public class MainGameActivity extends BaseActivity {
    private DWebView dwebView;
    /**
     * Static, so it outlives this instance: openCommonMall overwrites it with GameUtil's current
     * app id, and onResume writes it back into GameUtil.
     */
    private static String gameid = "puddle_jumper_yy";
    /**
     * Created in initMainGameActivity and set to null by the timer in initWebView after it quits,
     * so it is only usable between those two points.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept as a field, unlike the other bridge objects, because the home button listener calls
     * into it.
     */
    private JsApi jsapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maingame);
        // GameUtil must hold the context, the game id and, a few lines below, the WebView before
        // the bridge objects or the installer steps read them.
        GameUtil.getInstance().setContext(this);
        GameUtil.getInstance().setAppId(gameid);
        GameUtil.getInstance().pushActivity(this);
        setDowloadTipsVisible(false);
        dwebView = findViewById(R.id.webview);
        DWebView.setWebContentsDebuggingEnabled(GameUtil.getInstance().isDebug(this));
        jsapi = new JsApi(this);
        // This bridge is registered with a null namespace, while the storage and ad bridges below
        // use "ls" and "ad".
        dwebView.addJavascriptObject(jsapi,null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this),"ls");
        dwebView.addJavascriptObject(new AdApi(this, null),"ad");
        GameUtil.getInstance().setDWebView(dwebView);
        //写本地文件回调
        WriteHandlingWebViewClient writeClient = new WriteHandlingWebViewClient(dwebView);
        writeClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        dwebView.setWebViewClient(writeClient);
        // Startup is deferred only while the agreement is unconfirmed and may still be shown
        // again; in that case onActivityResult later makes the same two init calls.
        if(!GameUtil.getInstance().isConfirmUserAgreement() && GameUtil.getInstance().isAllowAgainShowUserAgreement())
        {
            jumpToPermissionActivity();
        }else{
            initSdks();
            initMainGameActivity();
        }
    }

    private void initMainGameActivity() {
        preLoadAd();
        loadingDialog = new LoadingDialog(this, (ViewGroup) findViewById(R.id.loading_parent));
        // The overlay stays up, with its action button hidden, through install, login and page
        // load; initWebView removes it.
        loadingDialog.setText("正在校验文件完整性");
        loadingDialog.hideOprationBtn();
        //解压安装
        GameInstaller.doLogic(getApplicationContext(), gameid, new GameInstaller.InstallHandler() {
            @Override
            public void onError(String errMessage) {
            }
            @Override
            public void complete() {
                //加载游戏
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initHomeBtn();
                    }
                });
            }
        });
    }

    private void loadSplash(){
        boolean isOparn = GameUtil.getInstance().isOpenSplashAd();
        if(isOparn){
            ReflectionCallUtil.showSplash(this);
        }
    }

    public void initWebView() {
        // Runs on the UI thread because it is reached from the login callback.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSplash();
                initDowloadTips();
                String gamepath = GameUtil.getInstance().getGameEntryPath();
                dwebView.loadUrl("file://" + gamepath);
                openTimedTask();
                initTimedTask();
                // This one-shot timer dismisses the overlay 2000 ms after the load call, whether
                // or not the page has finished loading, and then cancels itself.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        loadingDialog.quit();
                        loadingDialog = null;
                        timer.cancel();
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void OnReset() {
        super.OnReset();
        // A reset reloads the current page; the installer is not run again.
        dwebView.reload();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The activity is removed from GameUtil's stack before teardown, and the WebView is
        // destroyed after the superclass call.
        GameUtil.getInstance().popActivity(this);
        super.onDestroy();
        dwebView.destroy();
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
        gameid = GameUtil.getInstance().getAppId();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, StartGameActivity.class);
        intent.putExtra("type", "formall");
        intent.putExtra("screenOrientation", "landscape");
        // REORDER_TO_FRONT brings an existing StartGameActivity instance forward rather than
        // stacking a new one; the extras carry a type tag and landscape orientation.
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
    }

    @Override
    protected void onPause() {
        dwebView.onPause();
        super.onPause();
        GameUtil.getInstance().needShowInterstitialAd();
    }

    @Override
    protected void onResume() {
        dwebView.onResume();
        super.onResume();
        // Context and app id are registered again on every resume, so the singleton points back at
        // this activity after another screen has used it.
        GameUtil.getInstance().setContext(this);
        GameUtil.getInstance().setAppId(gameid);
        // The flag is cleared before the reload, so one reported WebGL loss causes one reload.
        boolean isWebGlLost = GameUtil.getInstance().isWebGlLost();
        if(isWebGlLost == true){
            GameUtil.getInstance().setWebGlLost(false);
            dwebView.reload();
        }
    }

    /**
     * Posted to the UI thread because the login callback calls it; INVISIBLE keeps the button's
     * layout space.
     */
    private void homeBtnVisible(final boolean show){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView homebtn = findViewById(R.id.btn_game_home);
                homebtn.setVisibility(show?View.VISIBLE:View.INVISIBLE);
            }
        });
    }

    private void initHomeBtn(){
        ImageView imgview = findViewById(R.id.btn_game_home);
        setClickAction(imgview);
        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(jsapi!=null){
                    try {
                        jsapi.openMiniGamePlatform(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // The button starts hidden and is shown only when a login response arrives; on a login
        // error it stays hidden.
        imgview.setVisibility(View.INVISIBLE);
        HttpUtils.androidLogin(new HttpResponseCall() {
            @Override
            public void onResponse(Object Response) {
                //1代表不需要展示，0代表需要展示
                Log.d("xhr_yywl", "onResponse: " + Response.toString());
                try {
                    // The matrix is built only when the config value is not 1 and this is the
                    // online version. For example, value 0 with online true gives bMatrix true,
                    // while value 1 skips the matrix and only updates GameUtil's day flag.
                    boolean isStore = DataManager.getInstance().getServerAdConfig("dc_pb_store_and_juzhen") == 1;
                    boolean isonline = GameUtil.getInstance().isOnlineVersion();
                    boolean bMatrix = !isStore && isonline;
                    homeBtnVisible(true);

                    if (bMatrix) {
                        initGameMattix();
                    } else {
                        GameUtil.getInstance().updateDayTimeFlag();
                    }
                }catch (Exception e){
                    Log.e("xhr_yywl","Exception: ",e);
                }
                initWebView();
            }
            @Override
            public void onError(Exception e) {
                initWebView();
            }
        });
    }

    private void initGameMattix(){
        // The drawer and dialog appear on the UI thread only after the game list request succeeds;
        // on error nothing is shown.
        HttpUtils.allYYGamedata(new HttpResponseCall() {
            @Override
            public void onResponse(Object Response) {
                MainGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.ShowDrawerMatrix(MainGameActivity.this, (ViewGroup) findViewById(R.id.main));
                        UIHelper.ShowBMatrixDialog(MainGameActivity.this);
                    }
                });
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void jumpToPermissionActivity(){
        Intent intent = new Intent(MainGameActivity.this, PermissionActivityLand.class);
        startActivityForResult(intent,0x2021);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Startup continues for this request code whatever resultCode the permission screen
        // returned.
        if(requestCode==0x2021){
            initSdks();
            initMainGameActivity();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    private void setDowloadTipsVisible(final boolean visible){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout dowloadErgeTips = (RelativeLayout) findViewById(R.id.dowloadErgeTips);
                // A missing tips view is ignored, which makes this call a no-op in that case.
                if(dowloadErgeTips!=null) {
                    dowloadErgeTips.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void initDowloadTips(){
        boolean isNewDay = GameUtil.getInstance().isNewDay();
        boolean isOnline = GameUtil.getInstance().isOnlineVersion();
        // Tips appear only on a new day in the online version, and a 15000 ms timer hides them
        // again if the user does not tap.
        if(isNewDay && isOnline){
            RelativeLayout dowloadErgeTips = (RelativeLayout) findViewById(R.id.dowloadErgeTips);
            setDowloadTipsVisible(true);
            ImageView download_btn = (ImageView) findViewById(R.id.download_btn);
            download_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDowloadTipsVisible(false);
                    String appPackageName = DataManager.getInstance().getErgePackageName();
                    String downloadUrl = DataManager.getInstance().getErgeDownloadUrl();
                    GameUtil.goToMarket(MainGameActivity.this, appPackageName, downloadUrl);

                }
            });
            setClickAction(download_btn);

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setDowloadTipsVisible(false);
                    timer.cancel();
                }
            }, 15000);
        }
    }
    @Override
    public void onBackPressed() {
        // The reflection helper's exit hook runs before the default back handling finishes the
        // activity.
        ReflectionCallUtil.oppoGameExit(this);
        super.onBackPressed();
    }
}
