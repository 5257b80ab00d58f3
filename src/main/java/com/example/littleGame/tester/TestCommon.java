/*
 * Test helper that lists game zips in the app's external littleGame folder, registers one with
 * DataManager and unpacks it to the same <filesDir>/games/<id>/ layout that GameInstaller uses. It
 * is a lazy singleton, and init must run first because every other method reads mContext.
 */
package com.example.littleGame.tester;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 测试用: 从外部存储的 littleGame 文件夹 (<外部存储>/Android/data/<包名>/files/littleGame/) 读取游戏zip包
public class TestCommon {
    private static final String TAG = "TestCommon";
    private static TestCommon instance;
    private Context mContext;

    public static synchronized TestCommon getInstance() {
        if (instance == null) {
            instance = new TestCommon();
        }
        return instance;
    }

    public void init(Activity activity) {
        // The application context is kept so the singleton does not hold on to the Activity.
        mContext = activity.getApplicationContext();
        Log.d(TAG, "测试游戏包目录: " + getZipDir());
    }

    // 放游戏zip包的目录
    private File getZipDir() {
        // getExternalFilesDir can return null when external storage is unavailable.
        return mContext.getExternalFilesDir("littleGame");
    }

    // 目录里所有zip包的文件名
    public List<String> getZipList() {
        List<String> list = new ArrayList<>();
        File dir = getZipDir();
        // A null folder or a failed listing both give an empty list.
        String[] names = dir == null ? null : dir.list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".zip")) {
                    list.add(name);
                }
            }
        }
        // Sorted by file name for a stable order.
        Collections.sort(list);
        return list;
    }

    // 游戏id: 去掉.zip的文件名
    public String getGameName(String name) {
        // "abc.zip" gives "abc"; names without the suffix come back unchanged.
        return name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
    }

    public void setGameData(String id) {
        String zip = new File(getZipDir(), id + ".zip").getPath();
        // The id serves as both id and name, the image url is empty, the local zip path is the
        // download url and the version is "1".
        DataManager.getInstance().addGameInfo(new GameInfo(id, id, "", zip, "1"));
    }

    // 解压到 <filesDir>/games/<id>/
    public void unZip(String id) throws Exception {
        String zip = new File(getZipDir(), id + ".zip").getPath();
        String outDir = mContext.getFilesDir().getPath() + "/games/" + id + "/";
        ZipUtils.UnZipFolder(zip, outDir);
    }
}
