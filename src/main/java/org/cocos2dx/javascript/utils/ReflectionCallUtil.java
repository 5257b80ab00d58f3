/*
 * Routes the app's calls into optional SDK modules: TopOn ads, Umeng statistics, push, share and
 * login, Alipay and WeChat pay, purchase reporting and several channel SDKs. The public methods
 * pass three things to the private call helper: a target class constant, a static method name and
 * the exact parameter types. No state is kept between calls, so this class enforces no call order;
 * any order comes from the target modules. The results of call are ignored everywhere except in
 * initATArgs, which uses the returned Application as its Context.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.example.littleGame.utils.UUtils;

import java.lang.reflect.Method;

import wendu.dsbridge.CompletionHandler;

/**
 * App 与各 SDK 模块之间只通过反射调用: 按类名找静态方法并传参,
 * 模块不在本包里(类或方法不存在)时只打日志并跳过, 返回 null.
 */
public class ReflectionCallUtil {
    /**
     * Log tag for every failed lookup or invocation reported by call.
     */
    private static final String TAG = "ReflectionCall";

    /**
     * Each call looks up its target class by this fully qualified name again. If a module class is
     * renamed or moved, its calls fail without an exception and only show up as a debug log line.
     */
    private static final String ADS_HELPER = "com.calsanex.libs.ads.AdsHelper";
    private static final String REWARD_VIDEO = "com.calsanex.libs.ads.RewardVideoAd";
    private static final String INTERSTITIAL = "com.calsanex.libs.ads.InterstitialAd";
    private static final String BANNER_BUILDER = "com.calsanex.libs.ads.BannerAdBuider";
    private static final String SHARE_UTIL = "com.calsanex.libs.um.ShareUtil";
    private static final String COMMON_PAY = "com.calsanex.libs.pay.CommonPay";
    private static final String TT_ANALYSIS = "com.calsanex.libs.ttmonitor.DataAnalysis";
    // 以下模块本包不含, 调用会被记录并跳过
    private static final String XIAOMI_SDK = "com.calsanex.libs.xiaomi.XiaomiSdk";
    private static final String HUAWEI_SDK = "com.calsanex.libs.huawei.HuaweiSdk";
    private static final String OPPO_SDK = "com.calsanex.libs.oppo.OppoSdk";
    private static final String OP_ADS = "com.calsanex.libs.op.OPAds";
    private static final String GDT_ACTION = "com.calsanex.libs.gdt.GDTAction";
    private static final String HUB_ADS = "com.calsanex.libs.hub.HubAds";

    /**
     * Resolves the class, then the public method whose declared parameter types equal paramClass
     * exactly, and invokes it with a null receiver, so the target must be static. For example,
     * setATDebug(true) passes {boolean.class} and {Boolean.TRUE}: getMethod finds only
     * setToastDebug(boolean), not setToastDebug(Boolean), and invoke unboxes the argument.
     */
    private static Object call(String className, String methodName, Class<?>[] paramClass, Object... args) {
        try {
            Class<?> cls = Class.forName(className);
            Method m = cls.getMethod(methodName, paramClass);
            return m.invoke(null, args);
        } catch (Exception e) {
            // 模块内部抛出的异常记录其原因
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // Catches only Exception, so a missing class, a missing method, a non-static target
            // (invoke with a null receiver throws) or an exception inside the module all end up
            // here as one debug line and a null result. Errors such as ExceptionInInitializerError
            // are not Exceptions and pass through.
            Log.d(TAG, "ERR: ReflectionCallUtil className :" + className + " m:" + methodName + " " + cause);
            return null;
        }
    }

    // ---------------- 广告 (TopOn) ----------------

    /**
     * 广告位 id 取自 manifest 的 meta-data (UUtils.getRealCfgVal, is_TopOn_test 时读 *_test)
     * 此时 Application 还没交给 GameUtil, 用 ActivityThread 取当前 Application
     */
    public static void initATArgs() {
        // currentApplication takes no parameters, hence the empty type array. If the lookup fails,
        // call returns null and that null Context is passed to every UUtils.getRealCfgVal call
        // below.
        Context context = (Context) call("android.app.ActivityThread", "currentApplication", new Class[]{});
        // The eight ids are all Strings, so getMethod cannot catch a swapped order. The target's
        // parameters must follow exactly this order: custom, banner, native banner, splash,
        // interstitial, video, native1, native2.
        call(ADS_HELPER, "initAdArgs",
                new Class[]{String.class, String.class, String.class, String.class,
                        String.class, String.class, String.class, String.class},
                UUtils.getRealCfgVal(context, "topon_custom_id"),
                UUtils.getRealCfgVal(context, "topon_banner_id"),
                UUtils.getRealCfgVal(context, "topon_native_banner_id"),
                UUtils.getRealCfgVal(context, "topon_splash_id"),
                UUtils.getRealCfgVal(context, "topon_interstitial_id"),
                UUtils.getRealCfgVal(context, "topon_video_id"),
                UUtils.getRealCfgVal(context, "topon_native1_id"),
                UUtils.getRealCfgVal(context, "topon_native2_id"));
    }

    public static void initAdSdk(Context context, String appId, String appKey) {
        call(ADS_HELPER, "initSdk", new Class[]{Context.class, String.class, String.class}, context, appId, appKey);
    }

    public static void setATDebug(boolean debug) {
        call(ADS_HELPER, "setToastDebug", new Class[]{boolean.class}, debug);
    }

    public static void showSplash(Activity activity) {
        call(ADS_HELPER, "showSplashAdActivity", new Class[]{Activity.class}, activity);
    }

    /**
     * When useTopon is false, nothing is called and the two ids are ignored.
     */
    public static void preLoadAds(Activity activity, String videoId, String interstitialId, boolean useTopon) {
        if (useTopon) {
            call(ADS_HELPER, "preLoadAds", new Class[]{Activity.class, String.class, String.class},
                    activity, videoId, interstitialId);
        }
    }

    public static void loadVideoAd(Activity activity, String placementId) {
        // The declared type is Context.class even though an Activity is passed. getMethod matches
        // declared parameter types, not argument types, so the target must declare Context here;
        // it would not be found if this said Activity.class.
        call(REWARD_VIDEO, "loadVideoAd", new Class[]{Context.class, String.class}, activity, placementId);
    }

    public static void showVideoAd(Activity activity, String placementId, CompletionHandler<String> handler) {
        // This uses the same Context-typed signature as loadVideoAd, plus the CompletionHandler
        // that the module is handed to report the result.
        call(REWARD_VIDEO, "showVideoAd", new Class[]{Context.class, String.class, CompletionHandler.class},
                activity, placementId, handler);
    }

    public static void loadInterstitialAd(Activity activity, String placementId) {
        // Unlike the reward video methods, the interstitial targets declare Activity.class.
        call(INTERSTITIAL, "loadInterstitial", new Class[]{Activity.class, String.class}, activity, placementId);
    }

    public static void showInterstitialAd(Activity activity, String placementId) {
        call(INTERSTITIAL, "showInterstitial", new Class[]{Activity.class, String.class}, activity, placementId);
    }

    public static void showBanners(Activity activity, LinearLayout layout, View.OnClickListener closeEvent, int position) {
        // position is declared as the primitive int.class, so the target must take int, not
        // Integer.
        call(BANNER_BUILDER, "build",
                new Class[]{Activity.class, LinearLayout.class, View.OnClickListener.class, int.class},
                activity, layout, closeEvent, position);
    }

    public static void setBannerAgainShowTime(int time) {
        call(BANNER_BUILDER, "setCloseResumeTime", new Class[]{int.class}, time);
    }

    /**
     * The two calls are independent. If the banner module is missing, call swallows the failure
     * and the share module still gets the activity. The target name stepContex is spelled exactly
     * as the module declares it.
     */
    public static void stepSdkContext(Activity activity) {
        call(BANNER_BUILDER, "stepContext", new Class[]{Activity.class}, activity);
        call(SHARE_UTIL, "stepContex", new Class[]{Activity.class}, activity);
    }

    // ---------------- 友盟: 统计 推送 分享 登录 ----------------

    public static void preInitUMSdk(Context context, String umKey, String channel, String umSecret) {
        // This has the same parameter types as initUMSdk; only the target method name differs.
        call(SHARE_UTIL, "preInitUMSdk", new Class[]{Context.class, String.class, String.class, String.class},
                context, umKey, channel, umSecret);
    }

    public static void initUMSdk(Context context, String umKey, String channel, String umSecret) {
        call(SHARE_UTIL, "initUM", new Class[]{Context.class, String.class, String.class, String.class},
                context, umKey, channel, umSecret);
    }

    public static void regsterUMPush(Context context, CompletionHandler<String> handler) {
        call(SHARE_UTIL, "regsterUMPush", new Class[]{Context.class, CompletionHandler.class}, context, handler);
    }

    public static void initShareUtil(Activity activity, String loginKey) {
        call(SHARE_UTIL, "Init", new Class[]{Activity.class, String.class}, activity, loginKey);
    }

    public static void openShareBoard(Activity activity, String title, String content, String picUrl,
                                      CompletionHandler<Boolean> handler) {
        call(SHARE_UTIL, "openShareBoard",
                new Class[]{Activity.class, String.class, String.class, String.class, CompletionHandler.class},
                activity, title, content, picUrl, handler);
    }

    public static void getThirdAuth(Activity activity, int platform, CompletionHandler<String> handler) {
        // The target takes only the platform and the handler, so the activity parameter is not
        // forwarded.
        call(SHARE_UTIL, "getThirdAuth", new Class[]{int.class, CompletionHandler.class}, platform, handler);
    }

    public static void oneClickLogin(Activity activity, CompletionHandler<String> handler) {
        // The target takes only the handler; the activity is not forwarded.
        call(SHARE_UTIL, "oneClickLogin", new Class[]{CompletionHandler.class}, handler);
    }

    public static void logout(Activity activity) {
        // The target takes no parameters; the activity is not forwarded.
        call(SHARE_UTIL, "logout", new Class[]{});
    }

    // ---------------- 支付 ----------------

    public static void alipay(Activity activity, String orderInfo, CompletionHandler<String> handler) {
        // The handler goes to the pay module, which is the only party that can complete it.
        call(COMMON_PAY, "alipay", new Class[]{Activity.class, String.class, CompletionHandler.class},
                activity, orderInfo, handler);
    }

    public static void wechatPay(Activity activity, String appId, String userName, String orderInfo) {
        call(COMMON_PAY, "wechatPay", new Class[]{Activity.class, String.class, String.class, String.class},
                activity, appId, userName, orderInfo);
    }

    public static void wechatAppPay(Activity activity, String orderInfo) {
        call(COMMON_PAY, "wechatAppPay", new Class[]{Activity.class, String.class}, activity, orderInfo);
    }

    // ---------------- 数据上报 (ttmonitor, 本包不含) ----------------

    public static void onEventPurchase(String productId, String productName, String orderId, int priceCNY,
                                       String channel, boolean success, int priceGold) {
        // priceCNY, success and priceGold are declared as primitives (int.class, boolean.class).
        // The target must use int and boolean; Integer or Boolean parameters would not match.
        call(TT_ANALYSIS, "onEventPurchase",
                new Class[]{String.class, String.class, String.class, int.class, String.class, boolean.class, int.class},
                productId, productName, orderId, priceCNY, channel, success, priceGold);
    }

    // ---------------- 本包不含的渠道模块: 只记录并跳过 ----------------

    public static void miLogin(Activity activity, CompletionHandler<String> handler) {
        // If the target class is absent, call logs and returns without touching the handler. A
        // caller waiting on this handler then never gets an answer, and the same holds for every
        // handler-taking method below.
        call(XIAOMI_SDK, "miLogin", new Class[]{Activity.class, CompletionHandler.class}, activity, handler);
    }

    public static void xiaomiPay(Activity activity, String orderInfo, CompletionHandler<String> handler) {
        call(XIAOMI_SDK, "xiaomiPay", new Class[]{Activity.class, String.class, CompletionHandler.class},
                activity, orderInfo, handler);
    }

    public static void huaweiPay(String order, String openId, CompletionHandler<String> handler) {
        call(HUAWEI_SDK, "huaweiPay", new Class[]{String.class, String.class, CompletionHandler.class},
                order, openId, handler);
    }

    public static void huaweiLogin(CompletionHandler<String> handler) {
        call(HUAWEI_SDK, "huaweiLogin", new Class[]{CompletionHandler.class}, handler);
    }

    public static void huaweiAutoLogin(CompletionHandler<String> handler) {
        call(HUAWEI_SDK, "huaweiAutoLogin", new Class[]{CompletionHandler.class}, handler);
    }

    public static void huaweiLogout(CompletionHandler<String> handler) {
        call(HUAWEI_SDK, "huaweiLogout", new Class[]{CompletionHandler.class}, handler);
    }

    public static void checkMissOrders(CompletionHandler<String> handler) {
        call(HUAWEI_SDK, "checkMissOrders", new Class[]{CompletionHandler.class}, handler);
    }

    public static void retCheckPaySign(String orderInfo, CompletionHandler<String> handler) {
        call(HUAWEI_SDK, "retCheckPaySign", new Class[]{String.class, CompletionHandler.class}, orderInfo, handler);
    }

    public static void oppoGameExit(Activity activity) {
        call(OPPO_SDK, "oppoGameExit", new Class[]{Activity.class}, activity);
    }

    public static void OPInitConfig(String taAppId, String taChannelId, String taServerURL, String ksAppName,
                                    String ksAccessToken, String ksAppId, String ksExtra, String wxAppId) {
        // This forwards eight Strings in a fixed order, so the target's parameter order must match
        // exactly, as in initATArgs.
        call(OP_ADS, "OPInitConfig",
                new Class[]{String.class, String.class, String.class, String.class,
                        String.class, String.class, String.class, String.class},
                taAppId, taChannelId, taServerURL, ksAppName, ksAccessToken, ksAppId, ksExtra, wxAppId);
    }

    public static void OPShowVideoAd(Activity activity, CompletionHandler<String> handler) {
        call(OP_ADS, "OPShowVideoAd", new Class[]{Activity.class, CompletionHandler.class}, activity, handler);
    }

    public static void OPShowInterstitialAd(Activity activity) {
        call(OP_ADS, "OPShowInterstitialAd", new Class[]{Activity.class}, activity);
    }

    public static void onGDTActionEvent(String event) {
        call(GDT_ACTION, "onGDTActionEvent", new Class[]{String.class}, event);
    }

    public static void onGDTActionRegister() {
        // An empty type array means the target must be a static method with no parameters.
        call(GDT_ACTION, "onGDTActionRegister", new Class[]{});
    }

    public static void HubShowRewardVideoAd(Activity activity, CompletionHandler<String> handler) {
        // As with the other channel calls, the handler is completed only by the module, if it is
        // present.
        call(HUB_ADS, "HubShowRewardVideoAd", new Class[]{Activity.class, CompletionHandler.class}, activity, handler);
    }

    public static void HubShowIntersitialAd(Activity activity) {
        call(HUB_ADS, "HubShowIntersitialAd", new Class[]{Activity.class}, activity);
    }
}
