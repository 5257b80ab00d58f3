// 替身 (stand-in) of the Xiaomi push channel of Umeng push for running under Robolectric: does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
