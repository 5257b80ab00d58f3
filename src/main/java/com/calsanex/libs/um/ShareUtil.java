/*
 * Connects Umeng features to a dsbridge caller: analytics and push start-up (delegated to
 * PushHelper), a WeChat share board, third-party OAuth login and logout, and one-click phone
 * login. All state is static: a weak reference to the current Activity set by Init or stepContex,
 * the login key, the verify helper, and the CompletionHandlers that receive results as a Boolean
 * or as a JSON string with a status field. getThirdAuth, logout and oneClickLogin dereference that
 * reference, so Init or stepContex must be called first with a live Activity. Push start-up
 * expects preInitUMSdk, then registerDeviceChannel and regsterUMPush, then initUM.
 */
package com.calsanex.libs.um;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.calsanex.libs.um.utils.ReflectionCallUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class ShareUtil {
    /**
     * Being weak, this static field does not keep the Activity alive; every reader calls get() on
     * it.
     */
    private static WeakReference<Activity> mReference;
    private static UMShareListener mShareListener;
    /**
     * Holds the board action so the runnable posted in openShareBoard can open it.
     */
    private static ShareAction mShareAction;
    /**
     * Receives the share result for the current board; each openShareBoard call replaces it.
     */
    private static CompletionHandler<Boolean> mHandler;
    private static boolean isPlatformPicked;//分享面板上选了平台
    /**
     * Set by getThirdAuth and completed by sendAuthData.
     */
    private static CompletionHandler<String> loginHandler;
    private static ProgressDialog dialog;
    private static UMVerifyHelper umVerifyHelper;
    /**
     * Set by Init and handed to the verify SDK by oneClickLogin.
     */
    private static String LOGIN_KEY;

    /**
     * Turns on Umeng logging before PushHelper.preInit, which in a non-main process also finishes
     * push init.
     */
    public static void preInitUMSdk(Context ctx,String umKey,String subChannel,String umSecret) {
        UMConfigure.setLogEnabled(true);
        PushHelper.preInit(ctx, umKey, umSecret, subChannel);
    }

    /**
     * In the main process push init runs on a new thread, so this returns before registration
     * starts; other processes were already initialized in preInitUMSdk.
     */
    public static void initUM(final Context context,final String UM_KEY,final String curChannel,final String UM_SECRET) {
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);// 页面数据采集模式

        if (PushHelper.isMainProcess(context)) {
            new Thread(new Runnable() {// 异步初始化push服务
                @Override
                public void run() {
                    PushHelper.init(context, UM_KEY, UM_SECRET, curChannel);
                }
            }).start();
        }
    }

    /**
     * Only stores the vendor credentials. PushHelper.init reads them for the main-process channel
     * registration, so call this before initUM.
     */
    public static void registerDeviceChannel(Context context,String pushAppId,String pushAppKey,String pushAppKeyOPPO,String pushSecretOPPO){
        PushHelper.setDeviceChannelArgs(pushAppId,pushAppKey,pushAppKeyOPPO,pushSecretOPPO);
    }

    /**
     * Stores the callback that PushHelper completes with the device token on successful
     * registration, so it must be set before registration succeeds.
     */
    public static void regsterUMPush(Context context, final CompletionHandler<String> handler) {
        PushHelper.setDeviceTokenCallback(handler);
    }

    public static void Init(Activity ctx,String loginKey) {
        mReference = new WeakReference<>(ctx);
        LOGIN_KEY=loginKey;
    }

    /**
     * Replaces the Activity without touching LOGIN_KEY.
     */
    public static void stepContex(Activity ctx){
        mReference = new WeakReference<>(ctx);
    }

    /**
     * Resets the picked flag so that a dismissal without a pick answers false. A pick instead
     * starts a new ShareAction, whose result comes through CustomShareListener.
     */
    public static void openShareBoard(final Activity ctx, final String _title, final String _text, final String _url, final CompletionHandler<Boolean> mHandler) {

        ShareUtil.mHandler = mHandler;
        ShareUtil.mShareListener = new CustomShareListener(ctx);
        ShareUtil.isPlatformPicked = false;

        // The board offers only WeChat and WeChat Moments.
        ShareUtil.mShareAction = new ShareAction(ctx).setDisplayList( SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        ShareUtil.isPlatformPicked = true;

                        // The link is built from the package name, while _url is used only as the
                        // thumbnail image.
                        UMWeb web = new UMWeb("http://www.share-page.example/?package="+ctx.getPackageName());
                        web.setTitle(_title);//标题
                        web.setDescription(_text);//描述

                        web.setThumb(new UMImage(ctx, _url));  //缩略图
                        new ShareAction(ctx).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                });
        ShareBoardConfig config=new ShareBoardConfig();
        // The check is posted to a later main-thread pass, so a platform click that dismisses the
        // board can set isPlatformPicked before the flag is read.
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //选了平台时面板先关闭再分享, 由分享的结果回答
                ctx.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (ShareUtil.mHandler != null && !ShareUtil.isPlatformPicked) {
                            ShareUtil.mHandler.complete(false);
                        }
                    }
                });
            }
        });
        // Opening is posted to the decor view as well, so it runs on the UI thread after the
        // current work.
        ctx.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mShareAction.open(config);
            }
        });
    }

    /**
     * Turns share callbacks into toasts and a Boolean for mHandler; platforms in the exclusion
     * list below get neither from onResult or onError.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A WeChat favorite shows a toast but does not complete mHandler.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                if (!mActivity.get().isFinishing())
                    Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // Any platform outside this list shows a success toast and completes true.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    if (!mActivity.get().isFinishing())
                        Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                    if (ShareUtil.mHandler != null) {

                        ShareUtil.mHandler.complete(true);
                    }
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same exclusion list as onResult; the other platforms show a failure toast
            // and complete false.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                if (!mActivity.get().isFinishing())
                    Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                if (ShareUtil.mHandler != null) {
                    ShareUtil.mHandler.complete(false);
                }
            }
        }

        /**
         * Cancel completes false for every platform, with no exclusion list.
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (ShareUtil.mHandler != null) {

                ShareUtil.mHandler.complete(false);
            }
        }
    }


    /**
     * A null map becomes {"status":"fail"}; otherwise "status":"success" is added into the map the
     * SDK supplied. The map is then sent as a JSON string, so loginHandler must already have been
     * set by getThirdAuth.
     */
    private static void sendAuthData(Map<String, String> data) {
        if (data == null) {
            data = new HashMap<>();
            data.put("status", "fail");
        } else {
            data.put("status", "success");
        }
        loginHandler.complete(JSONObject.toJSONString(data));
    }

    /**
     * Handles OAuth results for getThirdAuth. Each outcome closes the dialog, answers loginHandler
     * and records a registration event labelled by platform (WEIXIN, QQ, SINA, or "other"), which
     * is true only on completion.
     */
    private static UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            SocializeUtils.safeCloseDialog(dialog);
            ShareUtil.sendAuthData(map);
            String type="other";
            if (share_media==SHARE_MEDIA.WEIXIN)type="微信";
            else if (share_media==SHARE_MEDIA.QQ)type="QQ";
            else if (share_media==SHARE_MEDIA.SINA)type="微博";
            ReflectionCallUtil.onEventRegister(type,true);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            SocializeUtils.safeCloseDialog(dialog);
            // Error and cancel show a toast unless the Activity is finishing, and both answer with
            // the fail map.
            if (!mReference.get().isFinishing())
                Toast.makeText(mReference.get(), "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            ShareUtil.sendAuthData(null);
            String type="other";
            if (share_media==SHARE_MEDIA.WEIXIN)type="微信";
            else if (share_media==SHARE_MEDIA.QQ)type="QQ";
            else if (share_media==SHARE_MEDIA.SINA)type="微博";
            ReflectionCallUtil.onEventRegister(type,false);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            SocializeUtils.safeCloseDialog(dialog);
            if (!mReference.get().isFinishing())
                Toast.makeText(mReference.get(), "取消了", Toast.LENGTH_LONG).show();
            ShareUtil.sendAuthData(null);
            String type="other";
            if (share_media==SHARE_MEDIA.WEIXIN)type="微信";
            else if (share_media==SHARE_MEDIA.QQ)type="QQ";
            else if (share_media==SHARE_MEDIA.SINA)type="微博";
            ReflectionCallUtil.onEventRegister(type,false);
        }
    };

    /**
     * platform indexes type: 1 is WEIXIN, 2 is QQ and 3 is SINA, so for example 2 asks QQ for user
     * info. An index past 3 throws ArrayIndexOutOfBoundsException, and that or any other exception
     * here, such as a missing Activity, is answered with the fail map.
     */
    public static void getThirdAuth(int platform, CompletionHandler<String> loginHandler) {
        ShareUtil.loginHandler = loginHandler;
        try {
            SHARE_MEDIA type[] = {null, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
            UMShareAPI.get(mReference.get()).getPlatformInfo(mReference.get(), type[platform], authListener);
        } catch (Exception e) {
            ShareUtil.sendAuthData(null);
        }
    }


    //删除授权的回调: 登出不回答登录, 也不记注册
    private static UMAuthListener logoutListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };

    /**
     * Deletes only the QQ and WeChat authorizations, and logoutListener ignores their results.
     */
    public static void logout() {
        UMShareAPI.get(mReference.get()).deleteOauth(mReference.get(), SHARE_MEDIA.QQ, logoutListener);
        UMShareAPI.get(mReference.get()).deleteOauth(mReference.get(), SHARE_MEDIA.WEIXIN, logoutListener);
    }

    /**
     * Runs in this order: build a listener bound to handler, get the helper instance, apply an
     * optional landscape layout, set the login key, check the environment, then request the token.
     */
    public static void oneClickLogin(final CompletionHandler<String> handler) {
        UMTokenResultListener mTokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                // Only a response whose code is 600000 sends status, token and verifyId to
                // handler; it then closes the login page and records a successful phone
                // registration.
                umVerifyHelper.hideLoginLoading();
                JSONObject jo = JSONObject.parseObject(s);
                if(jo.get("code").toString().equals("600000")){
                    Map<String,String> bd=new HashMap<String,String>();
                    bd.put("status","success");
                    bd.put("token",jo.get("token").toString());
                    bd.put("verifyId",umVerifyHelper.getVerifyId(mReference.get()));
                    handler.complete(JSON.toJSONString(bd));
                    umVerifyHelper.quitLoginPage();
                    ReflectionCallUtil.onEventRegister("手机",true);
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Map<String,String> ret=new HashMap<String,String>();
                ret.put("status","fail");
                handler.complete(JSON.toJSONString(ret));
                ReflectionCallUtil.onEventRegister("手机",false);
            }
        };
        // umVerifyHelper is static and reassigned on each call, and the listener reads the field,
        // so it always uses the latest instance.
        umVerifyHelper = UMVerifyHelper.getInstance(mReference.get(), mTokenListener);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mReference.get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // In landscape only, the offsets are multiples of floor(ydpi * 0.1367). With ydpi 320 that
        // is floor(43.744) = 43, giving 43, 86, 129 and 172 for the slogan, number field, privacy
        // text and login button.
        if(mReference.get().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            UMAuthUIConfig.Builder configBuilder = new UMAuthUIConfig.Builder();
            int fivePercent = (int) Math.floor(displayMetrics.ydpi * 0.1367f);
            configBuilder.setSloganOffsetY(fivePercent * 1);
            configBuilder.setNumFieldOffsetY(fivePercent * 2);
            configBuilder.setPrivacyOffsetY(fivePercent * 3);
            configBuilder.setLogBtnOffsetY(fivePercent * 4);
            umVerifyHelper.setAuthUIConfig(configBuilder.create());
        }
        umVerifyHelper.setAuthSDKInfo(LOGIN_KEY);
        umVerifyHelper.checkEnvAvailable(UMVerifyHelper.SERVICE_TYPE_LOGIN);
        umVerifyHelper.setLoggerEnable(true);
        // Requests the token with 5000 as its timeout argument; the result arrives through
        // mTokenListener.
        umVerifyHelper.getLoginToken(mReference.get(), 5000);
    }
}
