package com.sybevan.kiryl.videoplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of viewed files. Its one table "viewed" keeps a row per played path
 * ("file_name") with the position reached in milliseconds ("last_place").
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "videoplayer.db";
    private static final int DATABASE_VERSION = 1;

    public ExternalDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE viewed (file_name TEXT, last_place TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // removes every row of the viewed table
    public void clear() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("viewed", null, null);
        database.close();
    }

}
