/*
 * Hosts the game screen as an Activity and connects it to login, payment, sharing, ad and
 * timed-task helpers, most of which it reaches through static ReflectionCallUtil calls. Startup in
 * onCreate goes on only once the user agreement is confirmed. It then either asks for phone-state
 * and storage permissions or goes straight to initSdks, which also fires any stored permission
 * callback. Lifecycle callbacks are forwarded to the SDKWrapper singleton, and to the TimedTask
 * once openTimedTask has created one. The title layer offers a collect-and-shortcut prompt whose
 * icon comes from the files directory or is downloaded first, and closeTitleLayer is scheduled for
 * ten seconds later unless it is closed sooner.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.game.GameConst;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.operation.TimedTask;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.service.SDKInterface;
import com.example.littleGame.ui.OptionsDialog;
import com.example.littleGame.ui.PermissionDialog;
import com.example.littleGame.ui.ShowDialog;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.UUtils;
import com.calsanex.txmjmxhc.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

public class BaseActivity extends Activity implements SDKInterface {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * result with any other code skips initSdks.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Filled by checkAndRequestPermissions with each permission not yet granted; an empty list
     * after the check sends startup straight to initSdks.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();
    /**
     * Pending auto-close of the title layer and the Handler it was posted to; both are null when
     * no close is scheduled, which the null check in closeDelayedTimer relies on.
     */
    private Runnable delayedRunnable;
    private Handler delayedHandler;
    private ProgressDialog dialog;
    /**
     * Time in milliseconds of the last back press that only showed the exit toast; it starts at
     * zero, so the first press always takes the toast branch.
     */
    private long exitTime = 0;
    private String nativeAdId = "";
    /**
     * Set by setRequestPermissionsCallbck and completed with "true" by initSdks, which then clears
     * it so it fires at most once.
     */
    private CompletionHandler<String> permissionsCallbck;
    /**
     * Created by openTimedTask and null until then; lifecycle and ad methods check it before use,
     * while initTimedTask and getTimedTask do not.
     */
    private TimedTask mTimedTask;
    /**
     * The press animation currently running on a view wired by setClickAction, cancelled before
     * each new one starts.
     */
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with SDKWrapper ahead of the permission and SDK setup below.
        SDKWrapper.getInstance().setGLSurfaceView(this);
        dialog = new ProgressDialog(this);
        // GameUtil is given the context before any of the GameUtil queries that follow.
        GameUtil.getInstance().setContext(this);
        // Without a confirmed agreement this method stops after creating the progress dialog,
        // leaving permissions and SDKs untouched.
        if (GameUtil.getInstance().isConfirmUserAgreement()){
            // When asking again is allowed, initSdks runs only after checkAndRequestPermissions
            // finds everything granted or the request result arrives.
            if (GameUtil.getInstance().isAllowAgainRequestPermissions()){
                checkAndRequestPermissions();
            }else {
                initSdks();
            }
        }
    }

    public void preLoadAd(){
        int oriention = this.getRequestedOrientation();
        // Any requested orientation other than landscape, including unspecified or sensor values,
        // counts as vertical and picks the portrait ids.
        boolean isVertical = oriention != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // The interstitial id is an empty string when GameUtil has interstitial ads turned off,
        // and otherwise follows the same orientation choice as the first id.
        ReflectionCallUtil.preLoadAds(
                this,
                isVertical?"b60ed316a66c56":"b60ed316a1a389",
                GameUtil.getInstance().isOpenInterstitialAd()?isVertical?"YOUR_INTERSTITIAL_PLACEMENT_ID_PORTRAIT":"YOUR_INTERSTITIAL_PLACEMENT_ID_LANDSCAPE":"",
                GameUtil.getInstance().isUseToponAds());
    }

    public void openTimedTask(){
        // Replaces any previous task with a new one started through run(), whose return value
        // becomes the stored task.
        mTimedTask = new TimedTask(this).run();
    }

    public void initTimedTask(){
        // Requires openTimedTask to have run first, because mTimedTask is used here without a null
        // check.
        mTimedTask.initDefaultTask();
    }

    public TimedTask getTimedTask(){
        return mTimedTask;
    }

    public void initUI() {
        // Both buttons must exist in the current layout, or findViewById returns null and the
        // listener setup below throws.
        ImageView btnQuit = (ImageView)findViewById(R.id.btn_game_panel_quit);
        ImageView btnMore = (ImageView)findViewById(R.id.btn_game_panel_more);
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the quit dialog enabled, confirming clears all minigames through GameUtil
                // instead of finishing here and cancelling does nothing; without it the activity
                // finishes at once.
                if (GameUtil.getInstance().isNeedShowQuitDialog()){
                    createDialog("退出按钮点击", new ShowDialog.OnBottomClickListener() {
                        @Override
                        public void positive() {
                            GameUtil.getInstance().clearAllMinigame();
                        }

                        @Override
                        public void negative() {

                        }
                    });
                }else{
                    finish();
                }
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsDialog dialog = new OptionsDialog(BaseActivity.this);
                dialog.setOpListener(new OptionsDialog.onOpListener() {
                    @Override
                    public void onRestart() {
                        // Posts OnReset to the UI thread; the base version of OnReset does
                        // nothing.
                        runOnUiThread(()->{
                            OnReset();
                        });

                    }

                    @Override
                    public boolean getCollect() {
                        String gameid = GameUtil.getInstance().getAppId();
                        return GameUtil.getInstance().isGameCollect(gameid);
                    }

                    @Override
                    public boolean setCollect() {

                        // Toggles the collect flag for the current app id and hands GameUtil's
                        // result back to the dialog.
                        String gameid = GameUtil.getInstance().getAppId();
                        return  GameUtil.getInstance().CollectGameOrDisCollect(gameid);
                    }
                });
                dialog.show();

            }
        });

        // Adds the press-scale animation; its touch listener does not consume events, so the click
        // listeners above still fire.
        setClickAction(btnQuit);
        setClickAction(btnMore);
    }

    //项目内关闭面板的处理
    public void delayedCloseTitleLayer() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. Both the Handler and the Runnable are stored so that closeDelayedTimer can
        // cancel this exact post after 10000 ms.
        delayedHandler = new Handler();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // If the Handler's thread is already the UI thread, runOnUiThread runs
                // closeTitleLayer immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeTitleLayer();
                    }
                });
            }
        };
        delayedHandler.postDelayed(delayedRunnable, 10000);
    }

    public void closeDelayedTimer() {
        // The null check makes a second call, or a call with nothing scheduled, a no-op.
        if (delayedHandler != null) {
            delayedHandler.removeCallbacks(delayedRunnable);
            delayedHandler = null;
            delayedRunnable = null;
        }
    }

    public void closeTitleLayer() {
        // Any exception, including one from a missing collectRelativeLayout view, is swallowed
        // here.
        try {
            View collectRelativeLayout = findViewById(R.id.collectRelativeLayout);
            // Cancels the pending auto-close first, so a manual close and the timer do not both
            // run this.
            closeDelayedTimer();

            if (collectRelativeLayout.getVisibility() == View.VISIBLE) {
                Animation scale_out = AnimationUtils.loadAnimation(this, R.anim.scale_out);
                scale_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                // Drops the scale_in set by initTitleLayer before scale_out replaces it.
                collectRelativeLayout.clearAnimation();
                collectRelativeLayout.setAnimation(scale_out);
            }
        } catch (Exception e) {

        }
    }

    public void  initTitleLayer(){
        String gameid = GameUtil.getInstance().getAppId();
        String gamename = GameUtil.getInstance().getGameName();

        RelativeLayout collect_layer = findViewById(R.id.collect_layer);
        ImageView collect_close = findViewById(R.id.collect_close);
        ImageView collectIcon = findViewById(R.id.collect_icon);
        ImageView collect_add = findViewById(R.id.collect_add);

        // When the game is already collected and a home-screen shortcut exists, the layer is
        // hidden and the method returns before any listener, icon or timer is set up.
        if(GameUtil.getInstance().isGameCollect(gameid) && UUtils.hasShortcut(this,gamename)){
            if(null != collect_layer)
                collect_layer.setVisibility(View.GONE);

            return;
        }

        collect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTitleLayer();
            }
        });

        collect_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    DataStatistics.onPushData(getApplicationContext(), "按钮", "收藏并创建快捷方式");
                    // Each step checks first, so a press after one of the two is already done
                    // performs only the other. An exception skips hiding the layer and is only
                    // printed.
                    if(!UUtils.hasShortcut(BaseActivity.this,gamename)){
                        UUtils.CreateShortCut(BaseActivity.this);
                    }

                    if(!GameUtil.getInstance().isGameCollect(gameid)){
                        GameUtil.getInstance().CollectGameOrDisCollect(gameid);
                    }
                    collect_layer.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        setClickAction(collect_close);
        setClickAction(collect_add);

        GameInfo info = DataManager.getInstance().getGameInfo(gameid);
        try {
            // Icons are cached as <filesDir>/icons/<gameid>.png; for a gameid of "42" that is
            // icons/42.png under the app's files directory.
            String path = getFilesDir().getPath() + "/" + "icons" + "/" + gameid + ".png";

            if (FileInner.Exists(path)) {
                setIcon(collectIcon, path);
            } else {
                // On a cache miss the icon is downloaded to the same path, and setIcon runs only
                // when the download completes with a non-null string. A null GameInfo makes
                // getImgurl throw into the catch below, which also skips the scale_in animation.
                Downloader.addLoadTask(path, info.getImgurl(), new CompletionHandler<String>() {
                    @Override
                    public void complete(String s) {
                        if (s != null){
                            setIcon(collectIcon, path);
                        }
                    }

                    @Override
                    public void complete() {

                    }

                    @Override
                    public void setProgressData(String s) {

                    }
                },false);
            }
            View collectLayer = findViewById(R.id.collectRelativeLayout);
            Animation scale_in = AnimationUtils.loadAnimation(this, R.anim.scale_in);
            collectLayer.setAnimation(scale_in);
        }catch (Exception e){
            Log.e("error", "GameInfo info : ", e);
        }

        // The ten-second auto-close is scheduled even when icon loading threw above.
        delayedCloseTitleLayer();
    }

    private void permissionTipsDialog(){
        // Confirming sets GameUtil's shortcut-permission flag before opening the system permission
        // page, while cancelling only dismisses the dialog.
        PermissionDialog dialog = new PermissionDialog(this);
        dialog.setMessage("我们尝试为您创建快捷方式，如果未能成功请为我们打开“创建快捷方式权限”！");
        dialog.setYesOnClickListener("确定", new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                GameUtil.getInstance().setrequstShortCutPermissionFlag(true);
                UUtils.OpenPermissionPage(BaseActivity.this);
            }
        });
        dialog.setNoOnClickListener("取消", new PermissionDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void setIcon(ImageView icon, String path){
        FileInputStream inputStream = null;
        try {
            // The file is opened on the calling thread but decoded and closed on the UI thread,
            // which then shows the bitmap and makes the view visible. A missing file throws here,
            // is printed, and leaves the icon unchanged.
            inputStream = new FileInputStream(path);
            // A final copy lets the anonymous Runnable capture the stream.
            final InputStream finalInputStream = inputStream;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapFactory.decodeStream(finalInputStream);
                    try {
                        finalInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    icon.setImageBitmap(bitmap);
                    icon.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void clearAnimation() {
        // Cancels the running animation before dropping the reference, so a new press animation
        // never overlaps the old one.
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void backToGameActivity() {
    }

    public void setClickAction(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scales down on press and back up on release; returning false leaves the event to
                // normal click handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearAnimation();
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearAnimation();
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                return false;
            }
        });
    }

    private void createDialog(String info, ShowDialog.OnBottomClickListener listener) {
        new ShowDialog().show(this,info,listener);
    }

    @Override
    public void miLogin(CompletionHandler<String> completionHandler) {
        ReflectionCallUtil.miLogin(this, completionHandler);
    }

    @Override
    public void miAutoLogin(CompletionHandler<String> completionHandler) {
        // Uses the same login call as miLogin.
        ReflectionCallUtil.miLogin(this, completionHandler);
    }

    @Override
    public void xiaomiPay(String orderInfo, CompletionHandler<String> callbck) {
        ReflectionCallUtil.xiaomiPay(this, orderInfo, callbck);
    }

    @Override
    public void huaweiPay(String order, String productInfo, CompletionHandler<String> callbck) {
        // Sends the order together with the open id held in UUtils._openid.
        ReflectionCallUtil.huaweiPay(order, UUtils._openid, callbck);
    }

    @Override
    public void huaweiLogin(CompletionHandler<String> callbck) {
        ReflectionCallUtil.huaweiLogin(callbck);
    }

    @Override
    public void huaweiAutoLogin(CompletionHandler<String> callbck) {
        ReflectionCallUtil.huaweiAutoLogin(callbck);
    }

    @Override
    public void huaweiLogout(CompletionHandler<String> callbck) {
        ReflectionCallUtil.huaweiLogout(callbck);
    }

    @Override
    public void checkMissOrders(CompletionHandler<String> callbck) {
        ReflectionCallUtil.checkMissOrders(callbck);
    }

    @Override
    public void notifyOrderOver(String orderInfo, CompletionHandler<String> callbck) {
        // Finishing an order means checking its pay signature through retCheckPaySign.
        ReflectionCallUtil.retCheckPaySign(orderInfo, callbck);
    }

    @Override
    public void oneClickLogin(CompletionHandler<String> callbck) {
        ReflectionCallUtil.oneClickLogin(this, callbck);
    }

    public void getThirdAuth(int type, CompletionHandler<String> callbck) {
        ReflectionCallUtil.getThirdAuth(this, type, callbck);
    }

    @Override
    public void logout(CompletionHandler<String> completionHandler) {
        // Logs out through the general helper, then through huaweiLogout with the caller's
        // callback, and finally clears GameUtil's auto-login flag.
        ReflectionCallUtil.logout(this);
        huaweiLogout(completionHandler);
        GameUtil.getInstance().setMiAutoLoginEnble(false);
    }

    @Override
    public void openCommonMall() {
    }

    public void openShareBoard(final String shareTitle, final String shareContent, final String sharePicUrl, final CompletionHandler<Boolean> sharePicCompletionHandler) {
        String title, content,picUrl;
        String[] titles = GameConst.SHARE_TILES;
        String[] contents = GameConst.SHARE_CONTENTS;

        // Math.random() is below 1, so idx is 0 or 1; for example, 0.73 * 2 = 1.46 truncates to 1.
        // Both GameConst arrays need at least two entries.
        int idx = (int) (Math.random() * 2);

        // Each null argument falls back on its own, so a caller can set only the title and keep a
        // random content and the icon path.
        title = shareTitle == null ? titles[idx] : shareTitle;
        content = shareContent == null ? contents[idx] : shareContent;
        picUrl = sharePicUrl == null ? GameUtil.getInstance().getIconPath() : sharePicUrl;

        ReflectionCallUtil.openShareBoard(BaseActivity.this, title, content, picUrl,sharePicCompletionHandler);
    }

    @Override
    public void alipay(final String orderInfo, final CompletionHandler<String> completionHandler) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void wechatPay(PayInfo payInfo, CompletionHandler<String> completionHandler) {
        // Completes with "1" right after handing the request over, before any payment outcome is
        // known, and with "0" when the install check fails.
        if (UUtils.checkWechatIsInstall(this)) {
            ReflectionCallUtil.wechatPay(this, payInfo.getAppId(), payInfo.getUserName(),
                    payInfo.getOrder_info());

            completionHandler.complete("1");
        } else {
            completionHandler.complete("0");
        }
    }
    /**
     * 微信app支付
     * @param orderInfo
     * @param completionHandler
     */
    @Override
    public void wechatAppPay(String orderInfo, CompletionHandler<String> completionHandler) {
        // The handler is stored in GameUtil and not completed here, so this method never reports a
        // result itself.
        GameUtil.getInstance().setWechatAppPayHandle(completionHandler);
        ReflectionCallUtil.wechatAppPay(this,orderInfo);
    }

    public void initSdks() {
        // Completes and clears the waiting permission callback first. A caller therefore hears
        // "true" even when some permissions were denied, and only then are the SDKs started and a
        // silent login made.
        if (permissionsCallbck != null){
            permissionsCallbck.complete("true");
            permissionsCallbck = null;
        }
        SDKWrapper.getInstance().init(this);
        GameUtil.getInstance().callSilentLogin();
    }

    public void setRequestPermissionsCallbck(CompletionHandler<String> callbck){
        permissionsCallbck = callbck;
    }

    public void checkAndRequestPermissions() {

        // Only READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are checked. If both are granted,
        // initSdks runs now; otherwise only the missing ones are requested, and startup continues
        // in onRequestPermissionsResult.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String permission : permissionList) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(permission);
            }
        }

        if (mNeedRequestPMSList.size() == 0) {
            initSdks();
        } else {
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denied permissions do not block startup: the request time is saved and initSdks runs
        // whatever the grant results are.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            Log.e("PERMISSIONS", "permissions: " + permissions.toString());
            Log.e("PERMISSIONS", "grantResults: " + grantResults.toString());
            GameUtil.getInstance().saveRequestPermissionsTime();
            initSdks();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result, including those with other request codes, is also forwarded to
        // DeviceInfoCollect.
        DeviceInfoCollect.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // HttpUtils resumes before super.onResume here, and onPause pauses it before
        // super.onPause.
        HttpUtils.onResume();
        super.onResume();

        SDKWrapper.getInstance().onResume();
        // The SDK context is pointed at this activity again on every resume.
        ReflectionCallUtil.stepSdkContext(this);
        if (mTimedTask!=null){
            mTimedTask.onResume();
        }
    }

    @Override
    protected void onPause() {
        HttpUtils.onPause();
        super.onPause();
        SDKWrapper.getInstance().onPause();
        if (mTimedTask!=null){
            mTimedTask.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The press animation, the pending title-layer close and the timed task are stopped before
        // super.onDestroy, so none of them fires against a destroyed activity.
        clearAnimation();
        closeDelayedTimer();
        destroyAds();
        SDKWrapper.getInstance().onDestroy();
        if (mTimedTask!=null){
            mTimedTask.destroy();
            mTimedTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);

        // Returning with request code 0x5001 rebuilds the title layer; other codes do nothing
        // beyond the SDKWrapper forwarding.
        if (requestCode == 0x5324) {

        }else if (requestCode == 0x5001) {
            initTitleLayer();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last toast only shows the toast and records the
        // time. A second press within that window, for example 1500 ms later, goes to SDKWrapper
        // and then super.onBackPressed.
        if((System.currentTimeMillis()-exitTime) > 2000){
            // No toast is shown while finishing, but the time is still recorded.
            if (!isFinishing()) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            }
            exitTime = System.currentTimeMillis();
        } else {
            SDKWrapper.getInstance().onBackPressed();
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // SDKWrapper is told before super here, in the two instance-state callbacks and in
        // onStart, but after super in onResume, onPause, onRestart and onStop.
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    public void initAd(){
    }

    @Override
    public void showBannerAd(int position){
        if (mTimedTask!=null){
            // Cancels a scheduled BannerAdTask even when banners turn out to be disabled below.
            mTimedTask.cancelTask("BannerAdTask");
        }
        if (!GameUtil.getInstance().isOpenBIAds()) return;
        LinearLayout ly = (LinearLayout)findViewById(R.id.bannerLayout);
        // VIP users and layouts without bannerLayout get no banner. Tapping the banner calls
        // openCommonMall, which is empty here, unless isOPPOGameVersion() is true.
        if (!GameUtil.getInstance().getIsVip() && ly != null) {
            ReflectionCallUtil.showBanners(this,ly,new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                        if(!GameUtil.getInstance().isOPPOGameVersion()){
                            openCommonMall();
                        }
                }
            },position);
            // The server value dc_bannertime is in seconds and becomes milliseconds, so 30 turns
            // into 30000.
            ReflectionCallUtil.setBannerAgainShowTime(DataManager.getInstance().getServerAdConfig("dc_bannertime")*1000);
        }
    }

    private void destroyAds(){
    }
    /**
     * Run from the more dialog's restart option; it is protected and empty here so that subclasses
     * can override it.
     */
    protected void OnReset(){};

    /**
     * 关闭Native广告
     */
    public void closeNativeTask(){
        // Cancels only the NativeAdTask, and does nothing when no TimedTask has been opened.
        if(mTimedTask != null)
            mTimedTask.cancelTask("NativeAdTask");
    }

    public void saveNativeAdId(String id){
        nativeAdId = id;
    }

}
