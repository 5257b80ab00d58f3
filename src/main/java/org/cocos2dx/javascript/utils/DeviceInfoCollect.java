/*
 * Builds a DeviceInfo from Build, secure settings, GetDeviceId, UUtils and display metrics.
 * getDeviceInfo answers at once for a non-Activity context or when READ_PHONE_STATE is granted;
 * otherwise it queues the callback and requests the permission, and the host Activity must forward
 * onRequestPermissionsResult so the queue is answered. The queue and saved context are static and
 * shared by all callers.
 */
package org.cocos2dx.javascript.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.utils.GetDeviceId;
import com.example.littleGame.utils.UUtils;

import org.cocos2dx.javascript.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集设备信息; 没有 READ_PHONE_STATE 权限时先申请, 在 onRequestPermissionsResult 里再回答
 */
public class DeviceInfoCollect {
    private static final int REQUEST_PHONE_STATE_CODE = 0x4401;
    /**
     * Callbacks waiting on the permission dialog; a second call while one is pending adds another
     * callback and another permission request.
     */
    private static final List<DeviceInfoCallback> mPendingCallbacks = new ArrayList<>();
    /**
     * Saved at request time and used for collection after the result, so no Activity is held.
     */
    private static Context mAppContext;

    public interface DeviceInfoCallback {
        void onResult(DeviceInfo deviceInfo);
    }

    public static void getDeviceInfo(Context context, DeviceInfoCallback callback) {
        // A non-Activity context cannot show the permission dialog, so collection runs without the
        // permission.
        if (context instanceof Activity
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mAppContext = context.getApplicationContext();
            mPendingCallbacks.add(callback);
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE_CODE);
            return;
        }
        callback.onResult(collect(context));
    }

    /**
     * 界面的 onRequestPermissionsResult 转到这里; 不论是否授权, 都用能读到的信息回答
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a result with nothing queued, are ignored, so the Activity can
        // forward every result here.
        if (requestCode != REQUEST_PHONE_STATE_CODE || mPendingCallbacks.isEmpty()) {
            return;
        }
        // Copied and cleared before calling out, so a callback that calls getDeviceInfo again
        // queues into the emptied list without being answered by this loop.
        List<DeviceInfoCallback> callbacks = new ArrayList<>(mPendingCallbacks);
        mPendingCallbacks.clear();
        // One snapshot is shared by every queued callback.
        DeviceInfo deviceInfo = collect(mAppContext);
        for (DeviceInfoCallback callback : callbacks) {
            callback.onResult(deviceInfo);
        }
    }

    private static DeviceInfo collect(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.setBrand(Build.BRAND);
        info.setModel(Build.MODEL);
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setSdkVersion(Build.VERSION.SDK_INT);
        // A null ANDROID_ID is stored as an empty string.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.setAndroidId(androidId == null ? "" : androidId);
        info.setDeviceId(GetDeviceId.getDeviceId(context));
        info.setMac(UUtils.getMacAddress());
        info.setNetworkType(UUtils.getNetworkType(context));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.setScreenWidth(dm.widthPixels);
        info.setScreenHeight(dm.heightPixels);
        return info;
    }
}
