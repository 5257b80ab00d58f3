// 替身 (stand-in) of the WeChat open SDK for running under Robolectric: WeChat is not installed
// here, so registering and every request fail (return false) and nothing is sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.w(TAG, "registerApp " + id + ": 未安装微信");
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w(TAG, "sendReq " + req.getClass().getSimpleName() + ": 未安装微信");
                return false;
            }
        };
    }
}
