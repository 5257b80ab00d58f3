/*
 * Passes its three string params to FileInner.WriteFile on a background thread and gives the
 * handler the boolean result on the main thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

class WriteFile extends AsyncTask<String, Integer, Boolean> {
    CompletionHandler<Boolean> mhandler;
    public WriteFile(CompletionHandler<Boolean> handler){
        this.mhandler = handler;
    }
    @Override
    protected Boolean doInBackground(String... params) {
        return  FileInner.WriteFile(params[0],params[1],params[2]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mhandler.complete(result);
    }
}
