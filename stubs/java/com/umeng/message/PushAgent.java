// 替身 (stand-in) of the Umeng push SDK for running under Robolectric: register() answers
// onSuccess with a device token made on this device (a random UUID kept for the install);
// no push message ever arrives, so the handlers are only kept by the caller.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_TOKEN = "device_token";
    private static PushAgent sInstance;

    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    // 注册推送: 在主线程回调 onSuccess(本机生成并保存的 token), 同真实服务一样异步回答
    public void register(final IUmengRegisterCallback callback) {
        final String token = deviceToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    // 本次安装的 token: 第一次生成随机 UUID 并存入 SharedPreferences
    private synchronized String deviceToken() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sp.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    // 以下设置在这里没有消息可用, 什么也不做
    public void setDisplayNotificationNumber(int number) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }
}
