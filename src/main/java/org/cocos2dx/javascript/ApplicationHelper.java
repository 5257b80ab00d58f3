package org.cocos2dx.javascript;

import android.content.Context;

import com.example.littleGame.utils.UUtils;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

public class ApplicationHelper {

    /**
     * 启动广告 SDK (TopOn), app id 与 key 取自 manifest 的 meta-data
     */
    public static void init(Context context) {
        String appId = UUtils.getRealCfgVal(context, "topon_app_id");
        String appKey = UUtils.getRealCfgVal(context, "topon_app_key");
        ReflectionCallUtil.initAdSdk(context, appId, appKey);
    }
}
