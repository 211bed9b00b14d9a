/*
 * Creates and versions the MessagesDB SQLite file for MsgDB: onCreate builds the Messages table
 * from MsgDB's column names, and any version change drops and recreates it, losing every stored
 * message.
 */
package com.bradazo.application.InAppChat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "MsgDBHelper";

    public static final String DATABASE_NAME = "MessagesDB";
    /**
     * Raising this makes onUpgrade run on the next open, which discards all rows.
     */
    public static final int DATABASE_VERSION = 1;


    private static final String DATABASE_CREATE = "CREATE TABLE " + MsgDB.TABLE + " (" +
            MsgDB.ID + " INTEGER PRIMARY KEY, " +
            MsgDB.MSG + " TEXT NOT NULL, " +
            MsgDB.FROM + " TEXT NOT NULL, " +
            MsgDB.STATUS + " TEXT NOT NULL)";

    public MsgDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MsgDB.TABLE);
        onCreate(db);
    }

}
