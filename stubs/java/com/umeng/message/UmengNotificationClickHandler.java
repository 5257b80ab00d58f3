// 替身 (stand-in) of the Umeng push SDK for running under Robolectric: the notification click
// handler base class (no notification is shown here, the default handling does nothing).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void openActivity(Context context, UMessage msg) {
    }

    public void launchApp(Context context, UMessage msg) {
    }

    public void dismissNotification(Context context, UMessage msg) {
    }
}
