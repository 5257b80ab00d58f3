// 替身 (stand-in) of the Huawei push channel of Umeng push for running under Robolectric: does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
