/*
 * Exposes methods that JavaScript can call and forwards them to a ServiceListener. Each argument
 * is cast to a JSONObject, and getString or getBoolean throws JSONException when a field is
 * missing.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceApi {
    Context mContext;

    private ServiceListener listener = null;

    public ServiceApi(Context context,ServiceListener listener)
    {
        this.mContext = context;
        this.listener = listener;
    }
    public interface ServiceListener {
        void createService();
        void sendSongName(String name,String pic);
        void sendSongState(Boolean state);
        void endService();
    }


    /**
     * Makes repeated StartService calls run createService only once, until EndService clears the
     * flag.
     */
    private boolean isStartServices = false;

    @JavascriptInterface
    public void StartService(Object args) throws JSONException {

        // The flag is set even when there is no listener, so a listener added later would not be
        // asked to create the service until EndService runs.
        if(isStartServices == false)
        {
            if( null != listener) {
                listener.createService();
            }
            isStartServices = true;
        }
    }


    @JavascriptInterface
    public void SendSongsName( Object args ) throws JSONException {
        if( null != listener) {
            JSONObject _args = (JSONObject) args;
            String name = _args.getString("name");
            String pic = _args.getString("pic");
            listener.sendSongName(name,pic);
        }
    }

    @JavascriptInterface
    public void SendPlayStatus( Object args ) throws JSONException {
        if( null != listener) {
            JSONObject _args = (JSONObject) args;
            Boolean state = _args.getBoolean("state");
            listener.sendSongState(state);
        }
    }

    @JavascriptInterface
    public void EndService( Object args ) throws JSONException {
        if( null != listener) {
            listener.endService();
        }
        isStartServices = false;
    }

}
