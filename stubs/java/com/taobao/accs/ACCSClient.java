// 替身 (stand-in) of the ACCS channel (Umeng push transport) for running under Robolectric: does nothing.
package com.taobao.accs;

import android.content.Context;

public class ACCSClient {
    public static void init(Context context, AccsClientConfig config) {
    }
}
