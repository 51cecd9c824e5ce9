/*
 * Keeps a set of order ids in the "orders" table of an on-device SQLite file found under the app's
 * package path. An instance must open the database through the context constructor or
 * orderDbAdapter before any insert, update or query. The queries bind the order id as a parameter
 * rather than building it into the SQL.
 */
package com.cylatra.tipapp.service.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cylatra.tipapp.Util.AssetBundle;

import java.util.ArrayList;
import java.util.List;

public class OrderDBAdapter  {
    public SQLiteDatabase mDatabase;
    public final String TABLE_NAME = "orders";
    public final String COLUMN_NAME = "order_id";

    /**
     * Leaves mDatabase null; orderDbAdapter must succeed before the other methods can be used.
     */
    public OrderDBAdapter() {

    }

    /**
     * Flag 0 opens the file read-write without creating it, so a missing file makes this
     * constructor throw.
     */
    public OrderDBAdapter(Context context) {
        mDatabase = SQLiteDatabase.openDatabase(AssetBundle.getAppPackagePath(context) + "/motor_inspection.sqlite", null, 0);
    }

    /**
     * Opens the same file as the context constructor but catches the failure, and returns true
     * only when the database opened.
     */
    public boolean orderDbAdapter(Context context) {
        boolean result = false;
        try {
            mDatabase = SQLiteDatabase.openDatabase(AssetBundle.getAppPackagePath(context) + "/motor_inspection.sqlite", null, 0);
            result = true;
        } catch (Exception e) {
            Log.i("Exception ", e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Adds one row holding just the order id; SQLite's insert returns -1 on failure, and that
     * result is ignored here.
     */
    public void insert(String orderId) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, orderId);

        mDatabase.insert(TABLE_NAME, null, values);

    }

    public void update(String orderId) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, orderId);

        String[] args = new String[]{orderId};

        mDatabase.update(TABLE_NAME, values, COLUMN_NAME + " =?", args);

    }

    /**
     * Returns true when at least one row has this order id, so it serves as an existence check;
     * duplicates still give true. The cursor is closed before returning.
     */
    public boolean query(String orderId) {
        boolean result = false;
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Collects the first column of every row, in the order the query returns them. If an error
     * occurs it is logged and the rows read so far are returned, and the finally block always
     * closes the cursor.
     */
    public List<String> queryAllData() {
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_NAME;
            cursor = mDatabase.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 is taken to hold the order id, which depends on the table's
                        // column order because the query selects every column.
                        String orderId = cursor.getString(0);
                        result.add(orderId);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
