// 替身 (stand-in) of the TopOn ads SDK (com.anythink) for running under Robolectric: no ad network here.
// Every ad object loads on the main looper and reports loaded; show reports show then close.
// One static switch, set only by a test's own call (setTestNoFill), makes every load report AdError "4001".
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

public class ATSDK {
    private static final String TAG = "anythink";
    private static String sAppId;
    private static String sAppKey;
    private static boolean sTestNoFill = false;

    public static void init(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
        Log.i(TAG, "ATSDK.init appId=" + sAppId + " appKey=" + sAppKey);
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }

    /** 只给测试用：打开后每次加载都回报无填充 (AdError 4001)，关上则恢复正常 */
    public static void setTestNoFill(boolean noFill) {
        sTestNoFill = noFill;
    }

    /** 替身内部用：在主线程回报一次加载的结果 */
    public static void postLoad(final Runnable loaded, final Consumer<AdError> failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sTestNoFill) {
                    failed.accept(new AdError("4001", "no fill (stand-in)"));
                } else {
                    loaded.run();
                }
            }
        });
    }
}
