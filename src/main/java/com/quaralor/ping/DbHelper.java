/*
 * Opens the SQLite database that holds one single-column table of pinged hostnames, creating the
 * table on first open. Any schema version change drops the table and recreates it empty, so stored
 * hostnames are lost.
 */
package com.quaralor.ping;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "ping.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table hostnames (hostname text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists hostnames");
        onCreate(db);
    }
}
