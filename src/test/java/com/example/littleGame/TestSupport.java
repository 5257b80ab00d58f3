package com.example.littleGame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import com.liulishuo.filedownloader.services.FileDownloadService;

import example.api.GameServer;
import wendu.dsbridge.DWebView;

/** 测试共用: 服务器替身、页面经 _dsbridge 的调用、主线程等待、单例复位 */
public class TestSupport {

    /** 在本机启动服务器替身, 并把 api_host 设置指向它; 替宿主报出 filesDir 的剩余空间 (Robolectric 默认 0, FileDownloader 会拒绝下载) */
    public static GameServer startServer(File root) throws Exception {
        GameServer server = new GameServer(root);
        Context context = RuntimeEnvironment.getApplication();
        // Free space is given in blocks for filesDir; the default of 0 makes FileDownloader refuse
        // to start.
        ShadowStatFs.registerStats(context.getFilesDir(), 262144, 262144, 262144);
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // The app reads its API host from this manifest metadata, so requests go to the test
        // server.
        info.applicationInfo.metaData.putString("api_host", server.url());
        return server;
    }

    /** 下载进度都是 0..100 的百分数, 至少一个大于 0; 返回最后一个 */
    public static float assertPercents(List<String> values) {
        // -1 is never returned: an empty list leaves moved false, and the assertion below fails.
        float percent = -1;
        boolean moved = false;
        for (String value : values) {
            percent = Float.parseFloat(value);
            assertTrue(values.toString(), percent >= 0 && percent <= 100);
            moved |= percent > 0;
        }
        assertTrue(values.toString(), moved);
        return percent;
    }

    /** 页面调用 Java: _dsbridge.call(method, argJson) */
    public static String call(DWebView webView, String method, String argJson) throws Exception {
        // The page side calls Java through the interface registered as _dsbridge.
        Object bridge = shadow(webView).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        return (String) call.invoke(bridge, method, argJson);
    }

    /** Java 送给页面的最后一段 JS */
    public static String lastJs(DWebView webView) {
        // Scripts sent to the page are posted to the main looper, so it must run before the last
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadow(webView).getLastEvaluatedJavascript();
    }

    public static ShadowWebView shadow(DWebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /** 空转主线程直到条件成立 (至多 30 秒) */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 30 s deadline; a condition that never holds fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the clock forward so delayed tasks run; the sleep gives background
            // threads such as downloads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** 空转主线程直到条件成立, 其间替宿主启动 FileDownloader 的下载服务 (Robolectric 不会自己启动服务) */
    public static void waitForDownloads(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Every service start recorded so far is created and started by hand, each with start
            // id 1.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create().startCommand(0, 1);
            }
            return condition.getAsBoolean();
        });
    }

    /** 单例和静态表在同一个沙盒里会留到下一个测试, 这里清掉 */
    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.example.littleGame.model.DataManager.instance", "com.example.littleGame.game.GameUtil.instance",
                "com.example.littleGame.utils.LocalStorageHelp._instance"}) {
            // Each entry is a class name and a field name split at the last dot.
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileDownloader 攒批送回主线程的状态是静态的, 测试之间清空主线程队列会把它卡住: 每条消息单独送
        com.liulishuo.filedownloader.FileDownloader.disableAvoidDropFrame();
        // Downloader 的任务表是静态的, 上一个测试没完成的任务还占着名额
        for (String name : new String[]{"downloadList", "loadTaskInfo"}) {
            Field field = com.example.littleGame.utils.Downloader.class.getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.List<?>) field.get(null)).clear();
        }
    }
}
