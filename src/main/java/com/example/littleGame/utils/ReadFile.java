/*
 * Reads a file as UTF-8 text through FileInner on a background thread and passes the text to the
 * handler on the main thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

class ReadFile extends AsyncTask<String, Integer, String> {
    CompletionHandler<String> mhandler;
    public ReadFile(CompletionHandler<String> handler){
        this.mhandler = handler;
    }
    @Override
    protected String doInBackground(String... params) {
        return FileInner.ReadFile(params[0],"utf-8");
    }

    @Override
    protected void onPostExecute(String result) {
        mhandler.complete(result);
    }
}
