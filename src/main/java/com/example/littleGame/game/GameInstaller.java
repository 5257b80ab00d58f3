/*
 * Installs one game shipped in assets on a background thread, extracting only when no entry page
 * exists yet or GameUtil reports the stored md5 as out of date. Each call ends in exactly one
 * handler call: onError when hashing returns null or any step throws, complete otherwise.
 */
package com.example.littleGame.game;

import android.content.Context;
import android.util.Log;

import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.ZipUtils;

import java.io.File;
import java.io.InputStream;

// 安装assets里自带的游戏包 (assets/<gameid>.zip -> <filesDir>/games/<gameid>/)
public class GameInstaller {
    private static final String TAG = "GameInstaller";

    public interface InstallHandler {
        void onError(String errMessage);

        void complete();
    }

    // 在子线程里校验md5并解压, 回调也在子线程
    public static void doLogic(final Context context, final String gameid, final InstallHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String zipName = gameid + ".zip";
                // Ends with a slash, so the result is a directory path such as
                // <filesDir>/games/demo/ for gameid "demo".
                String outDir = context.getFilesDir().getPath() + "/games/" + gameid + "/";
                try {
                    // This stream is used up by hashing, so extraction below opens the asset a
                    // second time.
                    InputStream in = context.getAssets().open(zipName);
                    String md5 = FileInner.getFileMd5(in);
                    if (md5 == null) {
                        handler.onError("读取安装包失败: " + zipName);
                        return;
                    }
                    // Either test.html or index.html counts as an installed game.
                    boolean entryExist = new File(outDir, "test.html").exists() || new File(outDir, "index.html").exists();
                    if (!entryExist || GameUtil.getInstance().isNeedUpdateInstall(context, md5)) {
                        Log.d(TAG, "解压安装: " + gameid);
                        // The old directory is removed first so files from an earlier package do
                        // not remain next to the new ones.
                        FileInner.DeleteFile(outDir);
                        ZipUtils.unZipByStream(context.getAssets().open(zipName), outDir);
                        // The md5 is saved only after extraction succeeds, so a failed unzip is
                        // retried on the next call.
                        GameUtil.getInstance().saveGameMd5(context, md5);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "安装失败: " + gameid, e);
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null.
                    handler.onError(String.valueOf(e.getMessage()));
                    return;
                }
                handler.complete();
            }
        }).start();
    }
}
