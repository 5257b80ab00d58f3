// 替身 (stand-in) of the Umeng share SDK for running under Robolectric: third-party sign-in
// always fails (no WeChat / QQ / Weibo app here), answered on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    // 获取用户资料: 先 onStart, 再 onError (没有安装应用)
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, ACTION_GET_PROFILE,
                        new Throwable("错误码：2008 错误信息：没有安装应用 (" + platform + ")"));
            }
        });
    }

    // 这里从未授权过, 没有要删除的授权, 不回答
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
    }
}
