/*
 * Stores string key/value pairs for one game and one user in SQLite, much like browser
 * localStorage. Each gameId gets its own database file at <filesDir>/store/<gameId>/jsb.sqlite,
 * and each user gets a table named data_<userid> inside it. CustomPathDatabaseContext sends the
 * helper's file lookups into that folder. DBOpenHelper makes sure the current user's table exists
 * on every open. Call init first so mDatabase is set, because all the item methods share that
 * handle. Of those, only setItem opens the database itself when it is missing; the rest hit an
 * exception that is caught and logged, then return null or 0.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

public class LocalStorage  {
    private static final String TAG = "LittleLocalStorage";
    private static final int DATABASE_VERSION = 1;

    private static String DATABASE_NAME = "jsb.sqlite";
    private static String TABLE_NAME = "data";

    /**
     * Table-name suffix, so one database file can hold separate data for each user of the same
     * game.
     */
    private String userid;

    /**
     * The context is held weakly so the storage does not keep it alive; init returns false once it
     * has been collected.
     */
    private WeakReference<Context> mContextReference;

    private DBOpenHelper mDatabaseOpenHelper = null;
    private SQLiteDatabase mDatabase = null;

    private String gameId;

    /**
     * For example, userid "42" gives "data_42".
     */
    private String  getTableName(){
        return TABLE_NAME + "_" + this.userid;
    }

    /**
     * For example, gameId "g1" gives "<filesDir>/store/g1". It is only reached from the
     * DBOpenHelper constructor, after init has checked that the context is still present.
     */
    private String getDBPath(){
        return this.mContextReference.get().getFilesDir().getPath() + "/" + "store" + "/"+ this.gameId ;
    }

    public LocalStorage(Context context, String gameId, String userid) {
        mContextReference = new WeakReference<Context>(context);
        this.userid = userid;
        this.gameId = gameId;
    }

    /**
     * Only swaps the context reference; an already open database is left as it is.
     */
    public void setContext(Context context){
        if(mContextReference != null){
            mContextReference.clear();
            mContextReference = null;
        }

        mContextReference = new WeakReference<Context>(context);
    }

    /**
     * The helper gets the application context, not the possibly short-lived one passed in. Returns
     * false when the context is gone or opening throws; on true, mDatabase is the writable handle
     * the other methods use.
     */
    public boolean init(){
        if (mContextReference.get() != null) {
            try {
                mDatabaseOpenHelper = new DBOpenHelper(mContextReference.get().getApplicationContext());
                mDatabase = mDatabaseOpenHelper.getWritableDatabase();
            } catch (Exception ex) {
                Logger.e("LocalStorageError",ex);
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public void destroy() {
        if(mDatabase != null){
            mDatabase.close();
        }
    }

    public void setItem(String strKey, String strValue) {
        try {
            // key is the PRIMARY KEY, so REPLACE deletes any row with that key and inserts a new
            // one. A key therefore never has two rows, and a rewritten key gets a new rowid, which
            // moves it to the end of getKey's order.
            String sql = "replace into " + this.getTableName() + "(key,value)" + "values(?,?)";
            if (mDatabase == null) {
                init();
            }
            mDatabase.execSQL(sql, new Object[]{strKey, strValue});
        } catch (Exception ex) {
            // Failures are only logged; the caller gets no signal that the write was lost.
            Logger.e("LocalStorageError:setItem",ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent, when the stored value is NULL, or on any error.
     */
    public String  getItem(String strKey) {
        String strValue = null;

        try {
            String sql = "select value from " + this.getTableName() + " where key=?";
            Cursor cursor = mDatabase.rawQuery(sql, new String[]{strKey});
            while (cursor.moveToNext()) {
                // The primary key allows at most one row, so this guard only logs and keeps the
                // first value if more ever come back.
                if (strValue != null) {
                    Log.e(TAG, "The key contains more than one value.");
                    break;
                }
                strValue = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception ex) {
            Logger.e("LocalStorageError:getItem",ex);
            ex.printStackTrace();
        }

        return strValue;
    }

    public void removeItem(String strKey) {
        try {
            String sql = "delete from "+this.getTableName()+" where key=?";
            mDatabase.execSQL(sql, new Object[]{strKey});
        } catch (Exception ex) {
            Logger.e("LocalStorageError:removeItem",ex);
            ex.printStackTrace();
        }
    }

    public void clear() {
        try {
            String sql = "delete from "+this.getTableName();
            mDatabase.execSQL(sql);
        } catch (Exception ex) {
            Logger.e("LocalStorageError:clear",ex);
            ex.printStackTrace();
        }
    }

    /**
     * Index into the keys in rowid (insertion) order. For example, after setItem a, b, c, index 1
     * gives "b"; index -1 or 3 gives null. Finding it means walking the cursor row by row.
     */
    public String getKey(int index) {
        String strValue = null;

        try {
            String sql = "select key from " + this.getTableName() + " order by rowid asc";
            final Cursor cursor = mDatabase.rawQuery(sql, null);
            if(index >=0 && index < cursor.getCount()){
                int i=0;
                while (cursor.moveToNext()) {
                   if(index==i){
                       strValue =  cursor.getString(cursor.getColumnIndex("key"));
                       break;
                   }
                   i++;
                }
            } else {
                cursor.close();
                return null;
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e("LocalStorageError:getKey",ex);
        }

        return strValue;
    }

    /**
     * Returns 0 for an empty table and also when the query fails.
     */
    public int getLength() {
        int number = 0;
        try {
            String sql = "select count(*) as nums from " + this.getTableName();
            final Cursor cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                number = cursor.getInt(cursor.getColumnIndex("nums"));
                break;
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e("LocalStorageError:getLength",ex);
        }
        return number;
    }

    private class DBOpenHelper extends SQLiteOpenHelper {
        DBOpenHelper(Context context) {
            super(new CustomPathDatabaseContext(context, getDBPath()), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS makes this safe to repeat, which onOpen relies on.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + "(key TEXT PRIMARY KEY,value TEXT);");
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // 库已存在时 onCreate 不再调用, 换了用户也要建该用户的表
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }
    }

    /**
     * Wraps a Context so SQLiteOpenHelper puts its file in the chosen folder instead of the app's
     * default database folder.
     */
    private class CustomPathDatabaseContext extends ContextWrapper {
        private String mDirPath;

        public CustomPathDatabaseContext(Context base, String dirPath) {
            super(base);
            mDirPath = dirPath;
        }

        @Override
        public File getDatabasePath(String name) {
            File result = new File(mDirPath + File.separator + name);
            // Creates store/<gameId> on first use; opening a file in a folder that does not exist
            // would fail.
            if (!result.getParentFile().exists()) {
                result.getParentFile().mkdirs();
            }

            return result;
        }

        /**
         * The mode argument is ignored. Both overloads go through getDatabasePath, so whichever
         * one the helper calls, the file ends up in the custom folder.
         */
        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
        }
    };
}
