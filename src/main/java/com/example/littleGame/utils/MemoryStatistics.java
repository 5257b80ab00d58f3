/*
 * Reports device and process memory and /data partition space in megabytes, as a singleton. Each
 * method reads the context from GameUtil and returns 0, or an empty result, when it is null. Sizes
 * are divided by 1000 twice, so they are decimal megabytes, and each reading is also logged in
 * readable form. The class also lists the files in <filesDir>/logger and reads one of them. That
 * read runs off the main thread through ReadFile, and the text goes to a CompletionHandler.
 */
package com.example.littleGame.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.example.littleGame.game.GameUtil;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

public class MemoryStatistics {

    private static MemoryStatistics instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public synchronized static MemoryStatistics getInstance() {
        if (instance == null) {
            instance = new MemoryStatistics();
        }
        return instance;
    }

    /** 获取手机中可用内存大小 单位M */
   public  long getAvailMemory() {
       Context mcontext= GameUtil.getInstance().getContext();
       if(mcontext!=null){
           // 获取android当前可用内存大小
           ActivityManager am = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
           ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
           am.getMemoryInfo(mi);
           // mi.availMem; 当前系统的可用内存
           long memavail=mi.availMem/1000/1000;
           // Multiplied back only to build the log text, so the log shows the truncated value.
           String sizeInfo =Formatter.formatFileSize(mcontext, memavail*1000*1000);
           Logger.i("getAvailMemory:"+ sizeInfo);
           return memavail;
       }
       return 0;
    }

    /**
     * 获取手机总内存大小 单位M
     */
    public  long getTotalMemory() {
        Context mcontext= GameUtil.getInstance().getContext();
        if(mcontext!=null){
            ActivityManager am = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Same conversion as getAvailMemory, but for the device's total RAM.
            long memTotal=mi.totalMem/1000/1000;
            String sizeInfo =Formatter.formatFileSize(mcontext, memTotal*1000*1000);
            Logger.i("getTotalMemory:"+ sizeInfo);
            return memTotal;
        }
        return 0;
    }

    /**
     * 获取当前进程占用内存
     */
    public long getCurTotalMemory() {
        Context mcontext= GameUtil.getInstance().getContext();
        if(mcontext!=null){
            long mem=0;
            try{
                // On API 24 and later, the process's summary memory stats are added up. A stat
                // that is missing or not a number counts as 0 through convertToLong.
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
                    ActivityManager activityManager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
                    final Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                    if (memInfo.length > 0) {
                        String java_heap = memInfo[0].getMemoryStat("summary.java-heap");
                        String native_heap= memInfo[0].getMemoryStat("summary.native-heap");
                        String graphics= memInfo[0].getMemoryStat("summary.graphics");
                        String stack= memInfo[0].getMemoryStat("summary.stack");
                        String code= memInfo[0].getMemoryStat("summary.code");
                        String others= memInfo[0].getMemoryStat("summary.system");

                        long java_heap_L=convertToLong(java_heap,0);
                        long native_heap_L= convertToLong(native_heap,0);
                        long graphics_L=convertToLong(graphics,0);
                        long stack_L= convertToLong(stack,0);
                        long code_L= convertToLong(code,0);
                        long others_L= convertToLong(others,0);

                        // The summary stats are in kilobytes, so dividing by 1000 gives megabytes;
                        // for example, parts adding up to 350000 give 350.
                        mem=(java_heap_L+native_heap_L+graphics_L+stack_L+code_L+others_L)/1000;
                        String sizeInfo =Formatter.formatFileSize(mcontext,mem*1000*1000);
                        Logger.i("getCurTotalMemory:"+ sizeInfo);
                    }
                }else{
                    //Android 7 以下使用运行时堆内存
                    Runtime rt = Runtime.getRuntime();
                    // Below API 24, only the Java runtime heap's current size is measured, so the
                    // figure is not comparable to the other branch; for example, 64000000 bytes
                    // gives 64.
                    mem =  rt.totalMemory()/1000/1000;
                }
            }catch (Exception ex){
                // After an exception, mem keeps whatever it had when the exception hit, normally
                // 0.
                Logger.e("getCurTotalMemory:error",ex);
            }
            return mem;
        }
        return 0;
    }

    /**
     * 获取数据分区总空间大小
     */
    public  long getFileMemoryInfoTotal() {
        Context mcontext= GameUtil.getInstance().getContext();
        if(mcontext!=null){
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize =stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Block count times block size gives bytes; for example, 25000000 blocks of 4096 bytes
            // is 102400000000 bytes, which gives 102400.
            long total =totalBlocks*blockSize/1000/1000;
            String sizeInfo =Formatter.formatFileSize(mcontext, total*1000*1000);
            Logger.i("getFileInfoTotal:"+ sizeInfo);
            return  total;
        }
        return  0;
    }

    /**
     * 获取数据分区可用空间大小
     */
    public  long getFileMemoryInfoAvailable() {
        Context mcontext= GameUtil.getInstance().getContext();
        if(mcontext!=null){
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize =stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Uses the blocks available to the app, not the total, with the same conversion as
            // getFileMemoryInfoTotal.
            long available =availableBlocks*blockSize/1000/1000;
            String sizeInfo =Formatter.formatFileSize(mcontext, available*1000*1000);
            Logger.i("getFileInfoAvailable:"+ sizeInfo);
            return  available;
        }
        return  0;
    }

    /**
     * Returns def for null or blank input and for anything Long.valueOf cannot parse. For example,
     * "42" gives 42, while "12.5" and " 42 " (which passes the blank check but not parsing) give
     * def.
     */
    public static final long convertToLong(Object arg, long def) {

        if (arg == null || "".equals(arg.toString().trim()))return def;
        try{
            return Long.valueOf(arg.toString());
        }catch(Exception ex){
        }

        try{
            return Long.valueOf(String.valueOf(arg));
        }catch(Exception ex){
        }

        try{
            return Long.valueOf(arg.toString());
        }catch(Exception ex){
        }

        return def;
    }


    /**
     * Only plain file names are returned, not paths. The list is empty when there is no context or
     * the logger folder is missing.
     */
    public List<String> getLoggerList(){
        //遍历文件夹列表
        List<String>  fileList= new ArrayList<>();
        Context mcontext= GameUtil.getInstance().getContext();
        if(mcontext!=null) {
            String fileside= mcontext.getFilesDir().getPath() + File.separatorChar+  "logger";
            File pathside = new File(fileside);
            if(pathside.exists() && pathside.isDirectory()){
                File[] files = pathside.listFiles();
                if(files!=null){
                    for(File f:files){
                        if(!f.isDirectory()){
                            fileList.add(f.getName());
                        }
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * The handler is completed once in every path: right away with "" when there is no context or
     * the file is missing, otherwise later with the file text on the main thread.
     */
    public void getLoggerFileString(String filename, CompletionHandler<String> handler){
        ///读取文件内容
        Context mcontext= GameUtil.getInstance().getContext();
        if(mcontext!=null) {
            String fileside= mcontext.getFilesDir().getPath() + File.separatorChar+  "logger";
            String filepath = fileside+ File.separatorChar+filename;
            if(FileInner.Exists(filepath)){
                new ReadFile(handler).execute(filepath);
            }else{
                handler.complete("");
            }
        }else{
            handler.complete("");
        }
    }

    /**
     * Only forwards the text to Logger at info level.
     */
    public   void  addJavaLog(String txt){
        Logger.i(txt);
    }

}
