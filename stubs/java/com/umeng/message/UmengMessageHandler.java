// 替身 (stand-in) of the Umeng push SDK for running under Robolectric: the message handler
// base class (no message arrives here, the default handling does nothing).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
