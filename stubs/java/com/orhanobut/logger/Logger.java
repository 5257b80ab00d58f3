// Replacement of orhanobut Logger (com.orhanobut.logger) for running under Robolectric
// (the served 2.2.0 has no CsvFormatStrategy.Builder.context(Context)):
// 日志写到 android.util.Log，并交给每个已添加的 DiskLogAdapter。
package com.orhanobut.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {
    private static final String TAG = "Logger";
    private static final List<DiskLogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(DiskLogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void i(String message) {
        log(Log.INFO, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
        String text = message + " : " + throwable;
        for (DiskLogAdapter adapter : adapters) {
            adapter.log(Log.ERROR, text);
        }
    }

    // 格式化 JSON 后以 DEBUG 级别输出
    public static void json(String json) {
        // Null, blank or non-JSON input is logged unchanged at DEBUG here. The library logs a
        // placeholder for empty input and logs invalid JSON at ERROR.
        String text = json;
        try {
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(2);
            }
        } catch (JSONException e) {
            // 不是合法 JSON 时原样输出
        }
        log(Log.DEBUG, text);
    }

    private static void log(int priority, String message) {
        Log.println(priority, TAG, String.valueOf(message));
        for (DiskLogAdapter adapter : adapters) {
            adapter.log(priority, message);
        }
    }
}
