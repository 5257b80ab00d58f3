// 替身 (stand-in) of the vivo push channel of Umeng push for running under Robolectric: does nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
