// 替身 (stand-in) of the TalkingData analytics SDK for running under Robolectric: events are
// only written to the log (android.util.Log, tag "TCAgent").
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + " / " + label);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> map) {
        Log.i(TAG, "onEvent " + eventId + " / " + label + " " + map);
    }
}
