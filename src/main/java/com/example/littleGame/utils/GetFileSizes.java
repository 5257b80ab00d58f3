/*
 * Runs FileInner.getFileDirSize in the background for the first path argument and passes the total
 * byte count to the dsbridge completion handler on the UI thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

public class GetFileSizes extends AsyncTask<String, Integer, Long> {

    CompletionHandler<Long> mhandler;
    public GetFileSizes(CompletionHandler<Long> handler){
        mhandler = handler;
    }
    @Override
    protected Long doInBackground(String... strings) {
        return FileInner.getFileDirSize(strings[0]);
    }

    @Override
    protected void onPostExecute(Long aLong) {
        mhandler.complete(aLong);
    }
}
