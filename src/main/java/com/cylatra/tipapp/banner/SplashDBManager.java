/*
 * An SQLiteOpenHelper whose name, factory and version come from the caller. When the database is
 * first created, it makes table splash with a single text column, id.
 */
package com.cylatra.tipapp.banner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the splash banners already shown: table splash, one row per banner id.
 */
public class SplashDBManager extends SQLiteOpenHelper {

    public SplashDBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column has no key or uniqueness constraint, so the same id can be stored more than
        // once.
        db.execSQL("CREATE TABLE splash (id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
