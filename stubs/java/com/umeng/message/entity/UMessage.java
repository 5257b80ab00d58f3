// 替身 (stand-in) of the Umeng push SDK for running under Robolectric: a push message, holding
// the raw JSON it came from.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    private final JSONObject mRaw;

    public UMessage(JSONObject raw) {
        mRaw = raw;
    }

    public JSONObject getRaw() {
        return mRaw;
    }
}
