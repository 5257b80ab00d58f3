/*
 * Deletes one file off the main thread: doInBackground passes only the first path to
 * FileInner.DeleteFile, and onPostExecute hands the Boolean result to the bridge handler on the
 * main thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

public class DeleteFile extends AsyncTask<String, Integer, Boolean> {

    CompletionHandler<Boolean> mhandler;

    public DeleteFile(CompletionHandler<Boolean> handler){
        mhandler = handler;
    }

    @Override
    protected Boolean doInBackground(String... path) {

        return FileInner.DeleteFile(path[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mhandler.complete(result);
    }
}
