/*
 * Extracts a zip file into a target folder through ZipUtils on a background thread. The handler
 * gets null on success or an error message on failure.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import wendu.dsbridge.CompletionHandler;

public class Unzip extends AsyncTask<String, Integer, String> {
    CompletionHandler<String> mhandler;
    public Unzip(CompletionHandler<String> handler){
        this.mhandler = handler;
    }
    @Override
    protected String doInBackground(String... params) {
        String zip = params[0];
        String target = params[1];
        // Stays null on success, which differs from RenameFile's "".
        String ret=null;
        if( !FileInner.Exists(zip)){
            ret  = "zip fail src file is NULL";
        }else{
            try{
                ZipUtils.UnZipFolder(zip,target);
            }catch(Exception ex){
                ex.printStackTrace();
                Logger.e("Unzip:error",ex);
                ret = ex.getMessage();
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(String result) {
        mhandler.complete(result);
    }
}
