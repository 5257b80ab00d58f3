/*
 * Process-wide singleton that keeps a weak reference to the current Activity and binds the share
 * and login module to it through ReflectionCallUtil.initShareUtil. The lifecycle methods give an
 * Activity a place to forward each callback; their bodies are empty.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.example.littleGame.utils.UUtils;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import java.lang.ref.WeakReference;

/**
 * 与界面绑定的 SDK 初始化; 生命周期回调目前没有模块需要, 留空
 */
public class SDKWrapper {
    private static SDKWrapper mInstance;
    /**
     * Weak so the singleton does not keep a finished Activity from being collected;
     * setGLSurfaceView and init both overwrite it.
     */
    private WeakReference<Activity> mActivityReference;

    public static synchronized SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    /**
     * Only records the Activity; nothing else is set up here.
     */
    public void setGLSurfaceView(Activity activity) {
        mActivityReference = new WeakReference<>(activity);
    }

    /**
     * 同意协议(及权限申请)之后调用: 分享/登录模块绑定当前界面, 一键登录的 key 取自 meta-data
     */
    public void init(Activity activity) {
        mActivityReference = new WeakReference<>(activity);
        ReflectionCallUtil.initShareUtil(activity, UUtils.getMetaValue(activity, "um_login_key"));
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }
}
