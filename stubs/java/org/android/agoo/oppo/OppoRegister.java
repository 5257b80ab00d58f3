// 替身 (stand-in) of the OPPO push channel of Umeng push for running under Robolectric: does nothing.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
