/*
 * Keeps the search history in one SQLite table of autoincrement ids and texts. All three calls
 * reach the database through db(), which creates the open helper from MyApplication.instance on
 * first use and returns the writable database. Because insert deletes and then inserts, a repeated
 * text takes the newest id, and search sorts by that id.
 */
package com.elbera.communityclient.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elbera.communityclient.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history, kept in SQLite: newest first, each text once.
 */
public class DatabaseUtil {
    private static final String TABLE = "search_history";
    private static Helper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "search_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so that two threads cannot each create a helper.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new Helper(MyApplication.instance);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Saves a search text; a text searched before moves to the top.
     */
    public static void insert(String name) {
        SQLiteDatabase db = db();
        // Deleting first keeps each text once. AUTOINCREMENT never reuses an id, so the new row
        // sorts on top. Example: with b (id 2) and a (id 1), inserting a gives a (id 3), then b.
        db.execSQL("DELETE FROM " + TABLE + " WHERE name = ?", new Object[]{name});
        db.execSQL("INSERT INTO " + TABLE + " (name) VALUES (?)", new Object[]{name});
    }

    /**
     * All saved search texts, newest first.
     */
    public static List<String> search() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = db().rawQuery("SELECT name FROM " + TABLE + " ORDER BY _id DESC", null);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    public static void deleteAll() {
        db().execSQL("DELETE FROM " + TABLE);
    }
}
