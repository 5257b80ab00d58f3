/*
 * Returns a device identifier and never null: the telephony device id read through ServiceIdReader
 * when it is non-empty, otherwise ANDROID_ID, otherwise an empty string.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.velbeno.kuaishou.addfp.android.identifier.ServiceIdReader;

public class GetDeviceId {
    private static final String TAG = "GetDeviceId";

    /**
     * 设备 id: 先读电话服务的 deviceId (Android 10 起读不到), 读不到时用 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        // Any exception from the first source is logged and the ANDROID_ID path is tried next.
        try {
            String deviceId = ServiceIdReader.getInstance(context).telephony.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            Log.d(TAG, "getDeviceId: ", e);
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            Log.d(TAG, "getDeviceId ANDROID_ID: ", e);
            return "";
        }
    }
}
