/*
 * Static helpers for the local file system and app assets: recursive deletion, directory creation,
 * whole-file text reads and UTF-8 writes, copying an asset to a path, summing directory sizes, a
 * one-day age check and MD5 hex digests. Most methods report failure by returning false, 0, null
 * or an empty string instead of throwing, and print stack traces for I/O errors. DeleteFile
 * dispatches to _deleteFile or the recursive _deleteDir. getFileDirSize recurses through
 * getFileSizes and getFileSize. getFileMd5(File) opens a stream and hands it to
 * getFileMd5(InputStream), which closes it and formats the digest with bytesToHexString.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Date;

public class FileInner {

    /**
     * Deletes only a regular file; a missing path or a directory returns false, otherwise the
     * result of File.delete is returned.
     */
    private static boolean _deleteFile(String filePath){
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }


    /**
     * Depth-first delete: children are removed before the directory itself, because File.delete
     * fails on a non-empty directory. The first child that fails stops the loop and the whole call
     * returns false, leaving the remaining entries in place.
     */
    private static boolean _deleteDir(String filePath){
        boolean flag = true;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = _deleteFile(files[i].getAbsolutePath());
            } else {
                flag = _deleteDir(files[i].getAbsolutePath());
            }
            if (!flag) break;
        }
        if (!flag) return false;
        return file.delete();
    }

    /**
     * Returns false when nothing exists at the path; otherwise deletes a single file directly or a
     * directory tree recursively.
     */
    public static boolean DeleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()){
            return false;
        }else{
            if (file.isFile()){
                return _deleteFile(filePath);
            }else{
                return _deleteDir(filePath);
            }
        }
    }

    public static boolean MakeDir(String dirpath) {
        if (dirpath != null) {
            File file = new File(dirpath);
            // mkdirs also creates missing parent directories; it returns false when the directory
            // already exists, so false does not by itself mean the path is absent.
            return file.mkdirs();
        }
        return false;
    }

    /**
     * Reads the file line by line and rejoins the lines with \n, so CRLF endings become LF and a
     * trailing newline is always added; e.g. "a\r\nb" yields "a\nb\n". An unopenable file or an
     * unknown charset name gives an empty string, not null.
     */
    public static String ReadFile(String filePath, String charset){
        File file = new File(filePath);
        InputStreamReader isr = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            isr = new InputStreamReader(fis,charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder("");
        if(isr != null) {
            // Closing the reader also closes the wrapped file stream.
            try (BufferedReader reader = new BufferedReader(isr)) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();

    }

    /**
     * Null-safe; returns true for both files and directories.
     */
    public static boolean Exists(String filePath){
        if(filePath != null){
            File file = new File(filePath);
            return file.exists();
        }
        return false;
    }

    /**
     * Overwrites the file with the UTF-8 bytes of data. The encode name is matched
     * case-insensitively and only utf-8 or utf8 is accepted; any other value returns false without
     * touching the file, as does any null argument.
     */
    public static boolean WriteFile(String filePath, String data, String encode){
        if(filePath == null || encode == null || data == null){
            return false;
        }
        encode = encode.toLowerCase();
        if(!encode.equals("utf-8") && !encode.equals("utf8")){
            if(encode.equals("binary")){
            }
            return false;
        }
        File file = new File(filePath);
        // FileOutputStream truncates an existing file or creates a new one, but it does not create
        // missing parent directories; such failures return false.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(data.getBytes("utf-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Probes for an asset by opening and immediately closing it; any exception, e.g. for a missing
     * name, means false.
     */
    public static boolean ExitsAsset(Context context, String name){
        try {
            AssetManager am=context.getAssets();
            am.open(name).close();
            return true;
        } catch (Exception e) {
            // 资源不存在
        }
        return false;
    }

    /**
     * Copies the asset's bytes to desPath in 1 KB chunks, replacing any existing content. If
     * desPath is missing, a one-character placeholder is first written through WriteFile, and the
     * FileOutputStream below then truncates it, so only the asset bytes remain. Errors are printed
     * and swallowed, so callers get no failure signal.
     */
    public static void readAssetFile(Context context, String assetName, String desPath){
            // 读取asset目录下的文件内容
            try {
                InputStream inputStream = context.getAssets().open(assetName);
                if(!FileInner.Exists(desPath)){
                    FileInner.WriteFile(desPath, "1", "utf-8");
                }
                FileOutputStream fileOutputStream = new FileOutputStream(new File(desPath));
                // 将数据复制到手机上
                int len = -1;
                byte[] buffer = new byte[1024];
                while((len = inputStream.read(buffer)) != -1){
                    fileOutputStream.write(buffer,0,len);
                }
                // 关闭流
                inputStream.close();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public static long getFileDirSize(String path){
        return getFileSizes(new File(path));
    }

    /**
     * Recursively sums the sizes of all regular files below f; when f is not a directory or cannot
     * be listed, listFiles gives null and the result is 0.
     */
    public static long getFileSizes(File f){
        File flist[] = f.listFiles();
        if(flist == null){
            return 0;
        }
        long size = 0;
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {

                    size = size + getFileSizes(flist[i]);
                } else {

                    size = size + getFileSize(flist[i]);
                }
            }
        }
        return size;
    }

    // 取得文件大小
    public static long getFileSize(File f) {
        // The size is read with FileInputStream.available(), which returns an int; a missing file
        // or an open error yields 0.
        long size = 0;
        FileInputStream fis = null;
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                size = fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * True only when the file exists and was last modified more than 24 hours (86,400,000 ms) ago;
     * a missing file counts as not expired.
     */
    public static boolean isFileTimeExpired(String path){
        if(!Exists(path)) return false;
        Long nowTime = new Date().getTime();
        File file = new File(path);
        Long fileTime = file.lastModified();
        Long timeChaju = nowTime - fileTime;

        if(timeChaju > 24 * 60 * 60 * 1000){
            return  true;
        }
        return false;
    }

    /**
     * Returns null for a directory or a missing path, and also when the stream cannot be opened.
     */
    public static String getFileMd5(File file){
        if(!file.isFile()){
            return null;
        }
        String md5 = null;
        try {
            md5 = FileInner.getFileMd5(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Feeds the stream through MD5 in 4 KB blocks; the try-with-resources closes the caller's
     * stream on every path. A read error or an unavailable algorithm returns null.
     */
    public static String getFileMd5(InputStream in){
        MessageDigest digest = null;
        byte buffer[] = new byte[1024 * 4];
        int length = 0;
        try (in) {
            digest = MessageDigest.getInstance("MD5");
            while((length = in.read(buffer,0,1024*4))!=-1){
                digest.update(buffer,0,length);
            }
        } catch (Exception e) {
            return null;
        }
        // The 16-byte MD5 digest becomes 32 lowercase hex characters.
        byte[] bytes = digest.digest();
        return FileInner.bytesToHexString(bytes);
    }

    /**
     * 将java中的byte数组转换为hex字符串
     */
    private static String bytesToHexString(byte[] bytes) {

        StringBuilder sb = new StringBuilder("");

        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString gives ff
            // instead of ffffffff.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 get a leading zero, e.g. 0x0a is written as 0a, keeping every byte
            // at exactly two characters.
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

}
