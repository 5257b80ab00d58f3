/*
 * Starts payments from an Activity through Alipay app payment, WeChat in-app payment, or by
 * launching a WeChat mini program. payV2 blocks until the user finishes, so Alipay runs on a new
 * thread; its result map is serialised to JSON and sent back through a dsbridge CompletionHandler.
 * WeChat in-app payment only sends the request. notifyWechatAppPayResult passes a result string to
 * the stored CommonPayCallBack once and then clears it. Package-list checks decide whether WeChat
 * is installed.
 */
package com.calsanex.libs.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class CommonPay {

    /**
     * Single static slot for the pending listener. notifyWechatAppPayResult dereferences it, so it
     * must be non-null at that call, and then clears it so each listener receives only one result.
     */
    private static CommonPayCallBack mCallBack;

    public static void alipay(final Activity activity, final String orderInfo,final CompletionHandler<String> handler){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                String resultStr = JSON.toJSONString(result);
                // complete runs on the background pay thread, not the UI thread.
                handler.complete(resultStr);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static void notifyWechatAppPayResult(String resultStr){
        mCallBack.onPayResult(resultStr);
        mCallBack = null;
    }

    public static void wechatAppPay(Activity activity, String param){
        // The JSON payload is parsed twice: once as a bean, and once as a raw object so that
        // packageValue can be read by key and set on the bean explicitly.
        JSONObject jsonObject  = (JSONObject)JSON.parse(param);
        WechatAppPayInfo info = JSON.parseObject(param, WechatAppPayInfo.class);
        String packageValue = jsonObject.getString("packageValue");
        info.setPackageValue(packageValue);
        // The API is created without an app id and registered with the appid taken from the
        // payload before the request is sent.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
        // 将该app注册到微信
        msgApi.registerApp(info.getAppid());
        PayReq request = new PayReq();
        request.appId = info.getAppid();
        request.partnerId = info.getPartnerid();
        request.prepayId= info.getPrepayid();
        request.packageValue = info.getPackageValue();
        request.nonceStr= info.getNoncestr();
        request.timeStamp= info.getTimestamp();
        request.sign= info.getSign();
        msgApi.sendReq(request);
    }

    /**
     * Launches the release build of a fixed mini program only when WeChat is installed; otherwise
     * it does nothing.
     */
    public static void wechatPay(Activity activity,String path){
        if(checkWechatIsInstall(activity)){
            IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
            req.path = path;          ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        }
    }

    /**
     * Unlike the overload above, this one skips the install check and takes the app id and
     * original id from the caller.
     */
    public static void wechatPay(Activity activity,String appId,String originalId,String path){
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId; // 填小程序原始id
        req.path = path;          ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    public static boolean checkWechatIsInstall(Activity activity){
        if (!isInstallApp(activity,"com.tencent.mm")) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "2000");
            result.put("memo", "未安装微信。");
            return false;
        }
        return true;
    }

    /**
     * Linear scan over getInstalledPackages(0). On newer Android versions the list only includes
     * packages visible to this app.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for ( int i = 0 ; i < pinfo.size() ; i++ )
        {
            if(pinfo.get(i).packageName.equals(packageName))
            {

                return true;
            }
        }
        return false;
    }

}
