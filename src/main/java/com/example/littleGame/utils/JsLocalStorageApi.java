/*
 * Backs a script-side localStorage. Each call resolves a LocalStorageHelp for GameUtil's current
 * app id and user id, so values are kept apart per game and per user, and the key/value operation
 * is forwarded to it. Only a weak reference to the Context is held, so this object does not keep
 * an Activity alive.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.example.littleGame.game.GameUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class JsLocalStorageApi {
    WeakReference<Context> mContextReference;

    public JsLocalStorageApi(Context context) {
        super();
        this.mContextReference = new WeakReference<>(context);
        GameUtil.getInstance().setContext(context);
    }

    /**
     * Looked up on every call instead of cached, so a change of app id or user id in GameUtil
     * applies from the next call; after the Context is collected, get() passes null.
     */
    public LocalStorageHelp getStorage() {
        return LocalStorageHelp.getInstance(this.mContextReference.get(),GameUtil.getInstance().getAppId(),GameUtil.getInstance().getUserId());
    }

    @JavascriptInterface
    public void setItem(Object msg) throws JSONException {
        JSONObject data  = (JSONObject) msg;
        String key = data.getString("key");
        String value = data.getString("value");
        getStorage().setItem(key,value);
    }

    @JavascriptInterface
    public String getItem(Object msg) throws JSONException {
        String key = ((JSONObject) msg).getString("key");
        return getStorage().getItem(key);
    }

    @JavascriptInterface
    public void removeItem(Object msg) throws JSONException {
        String key = ((JSONObject) msg).getString("key");
        getStorage().removeItem(key);
    }

    @JavascriptInterface
    public void clear(Object msg) {
        getStorage().clear();
    }

    @JavascriptInterface
    public String key(Object msg) throws JSONException {
        // "key" is read as an int index, and the stored key at that position is returned.
        int key = ((JSONObject) msg).getInt("key");
        return getStorage().getKey(key);
    }

    @JavascriptInterface
    public int getLength(Object msg) {
        return getStorage().getLength();
    }
}
