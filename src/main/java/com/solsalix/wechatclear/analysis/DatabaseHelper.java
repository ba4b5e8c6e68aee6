/*
 * Gives access to the update database through one helper per application context, so the update
 * service, the screens and the tests share the same cupdate rows. The table is created the first
 * time the database is opened through openReadable() or openWritable().
 */
package com.solsalix.wechatclear.analysis;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 升级信息数据库，表cupdate保存最新版本及已下载安装包的路径和渠道
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /** One helper per application, so that its open database is shared. */
    private static DatabaseHelper instance;

    private final Context application;

    private DatabaseHelper(Context application) {
        super(application, "wechatclear.db", null, 1);
        this.application = application;
    }

    /**
     * Synchronized, so two threads can't build two helpers at once.
     */
    private static synchronized DatabaseHelper get(Context context) {
        Context application = context.getApplicationContext();
        // A helper built for a different application context is replaced, for instance when each
        // test run brings a new application.
        if (instance == null || instance.application != application) {
            instance = new DatabaseHelper(application);
        }
        return instance;
    }

    public static SQLiteDatabase openReadable(Context context) {
        return get(context).getReadableDatabase();
    }

    public static SQLiteDatabase openWritable(Context context) {
        return get(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // desc是SQL关键字，需加引号
        db.execSQL("CREATE TABLE cupdate (_id INTEGER PRIMARY KEY, title TEXT, summary TEXT, version TEXT,"
                + " channel TEXT, path TEXT, \"desc\" TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
