// 替身 (stand-in) of the Agoo push register for running under Robolectric: does nothing.
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {
    public static void setAccsConfigTag(Context context, String tag) {
    }
}
