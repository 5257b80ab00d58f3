/*
 * Runs file downloads through FileDownloader with at most six active at once, queuing the rest in
 * arrival order. Active tasks sit in downloadList and waiting requests in loadTaskInfo.
 * Completion, error, the low-space pause and stopDownloadTask all end a task through
 * clanDownloadTask, which frees the slot and starts the oldest waiting request. Each task carries
 * its bridge handler under tag key 3, which receives progress percentages, then the file name on
 * success or null on error. All state is static and shared by every caller.
 */
package com.example.littleGame.utils;

import android.util.Log;

import com.example.littleGame.game.GameUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.DownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.exception.PathConflictException;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

public class Downloader {
    private static final String TAG = "Downloader";

    /**
     * Cap on downloadList; the seventh concurrent request and any later ones wait in loadTaskInfo.
     */
    private static final int MAX_DOWNLOAD_COUNT = 6;

    /**
     * First-in, first-out queue of requests waiting for a slot; clanDownloadTask always takes from
     * index 0.
     */
    private static List<DownloadInfo> loadTaskInfo = new ArrayList<>();

    //下载的任务，主要用来进行暂停的
    private static List<DownloadTask> downloadList = new ArrayList<DownloadTask>();


    public static void addLoadTask(String path, String url, CompletionHandler<String> handler, Boolean isAutoName){
        load(path,url,handler,isAutoName);

    }

    /**
     * Starts the download at once when fewer than six are active, and otherwise stores the
     * request. A queued request gets no callbacks until clanDownloadTask starts it.
     */
    public static void load(String path, String url, CompletionHandler<String> handle, Boolean isAutoName) {

        if(downloadList.size() >= MAX_DOWNLOAD_COUNT){
            loadTaskInfo.add(new DownloadInfo(path,url,handle,isAutoName));

        }else{
            DownloadTask task = (DownloadTask) FileDownloader.getImpl().create(url);
            // The handler travels with the task, so each listener callback can find it without a
            // separate map.
            task.setTag(3,handle);
            // When isAutoName is true, the path is treated as a directory and the file name comes
            // from the server response.
            task.setPath(path,isAutoName);
            // Limits progress callbacks to at most one per 15 milliseconds.
            task.setCallbackProgressMinInterval(15);

            task.setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                    Log.d(TAG, "pending: " + soFarBytes + " " + totalBytes);
                }

                @Override
                protected void connected(BaseDownloadTask baseDownloadTask, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    Log.d(TAG,"connected: " + totalBytes + "bytes");
                    // Only files of at least 5 MiB (5,242,880 bytes) get a space check. When
                    // GameUtil reports too little space, the task is paused and its slot released,
                    // and this listener never completes its handler.
                    if(totalBytes >= 5 * 1024 * 1024){
                        boolean enoughSpace = GameUtil.getInstance().checkDownload(baseDownloadTask,totalBytes);
                        if(!enoughSpace){
                            baseDownloadTask.pause();
                            clanDownloadTask(baseDownloadTask);
                        }
                    }


                }

                @Override
                protected void progress(BaseDownloadTask base, int soFarBytes, int totalBytes) {




                    // For example, 2,621,440 of 10,485,760 bytes gives 25.0. When totalBytes is 0
                    // the value is not sent, since the division would give NaN or infinity.
                    float percent = (float)soFarBytes / (float)totalBytes ;
                    percent = percent * 100;
                    CompletionHandler<String> handler = (CompletionHandler<String>) base.getTag(3);
                    if(handler != null && totalBytes > 0){
                        handler.setProgressData(String.valueOf(percent));
                    }
                    Log.e(TAG, "progress: " + percent);
                }

                @Override
                protected void blockComplete(BaseDownloadTask baseDownloadTask) {
                    Log.e(TAG, "blockComplete: " + " " + baseDownloadTask.toString());
                }

                @Override
                protected void retry(BaseDownloadTask baseDownloadTask, Throwable throwable, int retryingTimes, int soFarBytes) {
                    Log.e(TAG, "retry: " + baseDownloadTask.toString());
                }

                @Override
                protected void completed(BaseDownloadTask baseDownloadTask) {


                    String path= baseDownloadTask.getTargetFilePath();
                    String name = baseDownloadTask.getFilename();
                    CompletionHandler<String> handler = (CompletionHandler<String>) baseDownloadTask.getTag(3);
                    if(handler != null) {
                        // Success reports only the file name, not the full target path.
                        handler.complete(name);
                    }
                    clanDownloadTask(baseDownloadTask);
                    Log.e(TAG, "completed: ");
                }

                @Override
                protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                    Log.e(TAG, "paused: "  + baseDownloadTask.toString());
                }

                @Override
                protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {

                    // Records a failure code by exception type: 4 for network policy, 3 for out of
                    // space, 2 for path conflict, and 1 for an HTTP error with "appId:version:url"
                    // attached. Other errors record nothing, but the handler is still completed
                    // with null.
                    if(throwable instanceof  FileDownloadNetworkPolicyException){
                        //not suitable with the current network
                        GameUtil.getInstance().saveDownLoadFailInfo(4);
                    }else if(throwable instanceof FileDownloadOutOfSpaceException){
                        //no space left
                        GameUtil.getInstance().saveDownLoadFailInfo(3);
                    }else if(throwable instanceof PathConflictException){
                        //The provided path and filename are occupied by other tasks
                        GameUtil.getInstance().saveDownLoadFailInfo(2);
                    }else if(throwable instanceof FileDownloadHttpException){
                        String key = GameUtil.getInstance().getAppId() ;
                        String version = GameUtil.getInstance().getGameVersion(key);

                        String other = key + ":" + version + ":" + url;
                        GameUtil.getInstance().saveDownLoadFailInfo(1,other);
                    }

                    CompletionHandler<String> handler = (CompletionHandler<String>) baseDownloadTask.getTag(3);
                    if(handler != null) {
                        handler.complete(null);
                    }
                    clanDownloadTask(baseDownloadTask);
                    Logger.e("DownLoadError",throwable);
                }

                @Override
                protected void warn(BaseDownloadTask baseDownloadTask) {
                    Log.e(TAG, "warn: " + baseDownloadTask.toString());
                }


            });

            task.start();
            downloadList.add(task);
        }
    }

    /**
     * Removes the task from the active list if it is there, then starts at most one queued
     * request. It dequeues even when the task was not active, and then load queues the request
     * again if all slots are full.
     */
    private static void clanDownloadTask(BaseDownloadTask task){
        int index = downloadList.indexOf(task);
        if(index > -1){
            downloadList.remove(index);
        }

        if(loadTaskInfo.size() > 0){
            DownloadInfo info = loadTaskInfo.remove(0);
            load(info.getPath(),info.getUrl(),info.getHandler(),info.getAutoName());
        }
    }

    /**
     * Checks only active tasks, so a request still waiting in loadTaskInfo returns false.
     */
    public static boolean isDownloading(String url){

        for(DownloadTask item : downloadList){
            if(item.getUrl().equals(url)){
                return true;
            }
        }

        return false;
    }

    /**
     * Pauses the last active task with this URL and frees its slot. Queued requests with the same
     * URL are untouched, and the paused listener only logs, so the task's handler is not
     * completed.
     */
    public static void stopDownloadTask(String url){

        DownloadTask task = null;

        for(DownloadTask item : downloadList){
            if(item.getUrl().equals(url)){
                task = item;
            }
        }

        if(task != null){
            task.pause();
            clanDownloadTask(task);
        }


    }
}
