// 替身 (stand-in) of the Umeng one-tap sign-in SDK for running under Robolectric: there is no
// SIM card here, so getLoginToken always answers onTokenFailed (on the main looper).
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;
    private static final String FAIL_NO_SIM = "{\"code\":\"600007\",\"msg\":\"未检测到sim卡\"}";
    private static UMVerifyHelper sInstance;

    private UMTokenResultListener mListener;

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new UMVerifyHelper();
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void setAuthSDKInfo(String secret) {
    }

    // 环境检查的结果只由 getLoginToken 回答一次
    public void checkEnvAvailable(int type) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    /**
     * The timeout is ignored; the failure is posted at once.
     */
    public void getLoginToken(Context context, int timeout) {
        final UMTokenResultListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(FAIL_NO_SIM);
            }
        });
    }

    // 以下只在取号成功后调用, 这里不会发生
    public String getVerifyId(Context context) {
        return "";
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
