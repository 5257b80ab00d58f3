/*
 * Keeps one process-wide LocalStorage for the latest gameId and userId, opened as soon as it is
 * created. Asking for a different game or user closes the old database and opens storage for the
 * new pair. Every getInstance call also gives the storage the newest context. The instance methods
 * pass straight through to that storage.
 */
package com.example.littleGame.utils;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class LocalStorageHelp {

    private  String gameId ;
    private  String userId ;

    private WeakReference<Context> mContextReference;

    private static LocalStorageHelp _instance = null;

    private LocalStorage mLocalStorage = null;

    private LocalStorageHelp(Context context, String gameId, String userId) {
        mContextReference = new WeakReference<Context>(context);
        this.gameId = gameId;
        this.userId = userId;
        mLocalStorage = new LocalStorage(context,gameId,userId);
        // The result of init is ignored. If it fails, reads return null or 0 until setItem
        // triggers another init.
        mLocalStorage.init();
    }


    /**
     * For example, getInstance(ctx,"g1","u1") and then getInstance(ctx,"g1","u2") closes the
     * database and builds storage on table data_u2, while repeating ("g1","u1") reuses the same
     * object. Objects.equals lets null ids compare without throwing.
     */
    public static synchronized LocalStorageHelp getInstance(Context context, String gameId, String userId) {
        if (null == _instance) {
            _instance = new LocalStorageHelp(context,gameId,userId);

        } else if(!Objects.equals(_instance.gameId, gameId) || !Objects.equals(_instance.userId, userId)){
            _instance.mLocalStorage.destroy();
            _instance = null;
            _instance = new LocalStorageHelp(context,gameId,userId);
        }
        // Runs for both new and reused instances, so the newest context replaces the one held from
        // an earlier call.
        _instance.mContextReference = new WeakReference<Context>(context);

        _instance.mLocalStorage.setContext(context);
        return _instance;
    }

    public void setItem(String strKey, String strValue){
        mLocalStorage.setItem(strKey,strValue);
    }

    public String  getItem(String strKey){
       return mLocalStorage.getItem(strKey);
    }

    public void removeItem(String strKey){
        mLocalStorage.removeItem(strKey);
    }

    public void clear(){
        mLocalStorage.clear();
    }

    public String getKey(int index){
        return mLocalStorage.getKey(index);
    }

    public int getLength(){
        return mLocalStorage.getLength();
    }
}
