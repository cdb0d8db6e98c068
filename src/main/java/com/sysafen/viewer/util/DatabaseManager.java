/*
 * Opens or creates viewer.db at schema version 1 through SQLiteOpenHelper, which calls onCreate on
 * the first open and onUpgrade when the version passed here rises.
 */
package com.sysafen.viewer.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database helper. The database has no tables yet.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    public DatabaseManager(Context context) {
        super(context, "viewer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
