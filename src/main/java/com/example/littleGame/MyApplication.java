/*
 * Sets up each process when the app starts. The file downloader and the WebView data directory are
 * set up in every process. Logging, ad arguments, the OPInitConfig call, GameUtil's context and
 * ApplicationHelper run only in the main process, which is found by comparing the process name
 * with the package name. Push SDK pre-init, push registration and full init run in every process,
 * and the registered push token is stored through DataManager.
 */
package com.example.littleGame;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.JavaLogger;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.List;

import org.cocos2dx.javascript.ApplicationHelper;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setupOnApplicationOnCreate(this);
        String processName=getProcessName(this);
        // 初始化WebView所在目录 (非主进程加后缀)
        initWebViewDataDirectory(this);
        // A null process name from a failed lookup makes this false, so the main-process steps are
        // skipped.
        if(getApplicationContext().getPackageName().equals(processName)){
            // 只在主进程进行此步骤
            JavaLogger.initLogger(this);
            ReflectionCallUtil.initATArgs();
            String taAppId = "";
            String taChannelId = "";
            String taServerURL = "";
            String ksAppName = "";
            String ksAaccessToken = "";
            String ksKsAppId = "";
            String wxAppId = "";
            ReflectionCallUtil.OPInitConfig(taAppId, taChannelId, taServerURL, ksAppName, ksAaccessToken, ksKsAppId, "", wxAppId);
            GameUtil.getInstance().setContext(this);
            ApplicationHelper.init(this);
        }

        String umAppId = "YOUR_UMENG_APP_KEY";
        String umChannel = "vivo";
        String umSecret = "YOUR_UMENG_MESSAGE_SECRET";
        ReflectionCallUtil.preInitUMSdk(this, umAppId, umChannel, umSecret);


        // On success the push token arrives in complete(String) and is saved through DataManager;
        // the other two callbacks do nothing.
        ReflectionCallUtil.regsterUMPush(this, new CompletionHandler<String>() {
            @Override
            public void setProgressData(String value) {

            }

            @Override
            public void complete(String value) {
                Log.e("PUSH", "注册成功：-------->  :" + value);
                DataManager.getInstance().savePushToken(value);
            }

            @Override
            public void complete() {

            }
        });
        ReflectionCallUtil.initUMSdk(this, umAppId, umChannel, umSecret);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, so secondary dex files are loaded before
        // onCreate runs.
        MultiDex.install(base);
    }


    /**
     * 获取当前进程的进程名
     *
     * @param context 上下文对象
     * @return 进程名
     */
    public static String getProcessName(Context context) {
        // Finds the running-process entry whose pid matches this process. A null context, no match
        // or any exception during the lookup returns null.
        if (context == null) return null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfo) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Android 9.0之后，WebView设置了目录隔离 当多个进程使用同一个WebView目录的时候，会引发Crash。
     * 解决的方式就是给所在的目录加个后缀名。
     *
     * @param context 上下文对象
     */
    public static void initWebViewDataDirectory(Context context) {
        // Applies only on API 28 and above. A process whose name differs from the package name
        // gets its own name as the suffix, so each process has its own WebView directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (!context.getPackageName().equals(processName)) {
                // 非主进程的WebView目录加上进程名后缀
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
