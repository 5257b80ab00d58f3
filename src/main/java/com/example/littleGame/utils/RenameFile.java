/*
 * Moves or copies a file in the background by streaming its bytes to the new path, then deletes
 * the source unless keep was set. The handler gets "" on success or an error message on failure.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import wendu.dsbridge.CompletionHandler;

public class RenameFile  extends AsyncTask<String, Integer, String> {
    CompletionHandler<String> mhandler;
    boolean mkeep;
    // keep 为 true 时只复制, 保留源文件
    public RenameFile(CompletionHandler<String> handler, boolean keep){
        this.mhandler = handler;
        this.mkeep = keep;
    }
    @Override
    protected String doInBackground(String... params) {
        String from = params[0];
        String to = params[1];
        // Both params are required: params[0] is the source and params[1] is the destination.
        if(null==from || null==to || from.isEmpty() || to.isEmpty()){
            return  "RenameFile  params error!";
        }
        // Opening the same path for output would truncate the file before it is read, so this case
        // returns success without touching it.
        if(from.equals(to)){
            return "";
        }
        File fromFile = new File(from);
        File toFile = new File(to);
        try (InputStream is = new FileInputStream(fromFile);
             OutputStream os = new FileOutputStream(toFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Logger.e("RenameFile:Error",ex);
            return ex.getMessage();
        }
        // The source is deleted only after the copy finishes without an exception; the result of
        // delete is not checked.
        if(!mkeep){
            fromFile.delete();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        mhandler.complete(result);
    }
}
