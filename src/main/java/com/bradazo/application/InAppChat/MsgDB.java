/*
 * Wraps the Messages table that MsgDBHelper creates, opening a writable handle in the constructor
 * and releasing it in close, so calls belong between those two. Messages are added with their
 * origin and a status: own messages start as not-sent and server messages as received. Reads
 * either return a cursor over all rows, look up one message's text by its _id, or only log what
 * they find. MyGcmListenerService uses it both to store incoming text and to fetch the text of a
 * failed send by its id.
 */
package com.bradazo.application.InAppChat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Arrays;

public class MsgDB {
    private static final String TAG = "MsgDB";

    /**
     * Column names, also used by MsgDBHelper to build the CREATE TABLE statement, so the two files
     * must stay in step.
     */
    public static final String MSG = "msg";
    public static final String FROM = "msg_from";
    public static final String STATUS = "status";

    /**
     * Values for the msg_from column.
     */
    public static final String FROM_SERVER = "server";
    public static final String FROM_ME = "me";

    /**
     * Values stored in the status column; each add method fixes the initial status and nothing in
     * this class changes it afterwards.
     */
    public static final String STATUS_SENT = "sent";
    public static final String STATUS_RECEIVED = "received";
    public static final String STATUS_NOT_SENT = "not-sent";

    public static final String TABLE = "Messages";
    /**
     * Declared INTEGER PRIMARY KEY in MsgDBHelper, so SQLite assigns it on insert and the value
     * returned by insert is this key.
     */
    public static final String ID = "_id";

    private SQLiteDatabase database;
    private MsgDBHelper dbHelper;

    /**
     * getWritableDatabase opens or creates the file, running MsgDBHelper.onCreate on first use; it
     * can throw if the database cannot be opened.
     */
    public MsgDB(Context context){
        dbHelper = new MsgDBHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row's _id, or -1 if the insert fails, for example when msg is null and
     * breaks the NOT NULL constraint.
     */
    public long addMessageFromMe(String msg){
        Log.e(TAG, "Adding an element to the database. msg = " + msg);
        ContentValues values = new ContentValues();
        values.put(MSG, msg);
        values.put(FROM, FROM_ME);
        values.put(STATUS, STATUS_NOT_SENT);

        return database.insert(TABLE, null, values);
    }

    public long addMessageFromServer(String msg){
        Log.e(TAG, "Adding an element to the database. msg = " + msg);
        ContentValues values = new ContentValues();
        values.put(MSG, msg);
        values.put(FROM, FROM_SERVER);
        values.put(STATUS, STATUS_RECEIVED);

        return database.insert(TABLE, null, values);
    }

    public Cursor getAllEntries() {
        Log.e(TAG, "getAllEntries()");
        String[] columns = new String[] {ID, MSG, FROM, STATUS};
        // A distinct query with no selection or ordering, so rows come back in the table's natural
        // order; the caller owns the cursor and must close it.
        Cursor mCursor = database.query(true, TABLE, columns, null, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns the text of the row whose _id equals id, bound as a query argument; no match or any
     * exception gives null, and the cursor is closed either way.
     */
    public String getMsgRow(String id){
        Cursor mCursor = null;

        try {
            String selectQuery = "SELECT " + MSG + " FROM " + TABLE + " WHERE " + ID + "=?";

            mCursor = database.rawQuery(selectQuery, new String[] {id});
            Log.e(TAG, "getMsgRow() : HERE #1 ");
            if(mCursor.getCount() > 0) {
                mCursor.moveToFirst();

                String msg = mCursor.getString(mCursor.getColumnIndex(MSG));
                Log.e(TAG, "getMsgRow() : msg = " + msg);
                return msg;
            }
            else
                Log.e(TAG, "getMsgRow() : Cursor has 0 elements.");
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null)
                mCursor.close();
        }

        return null;
    }

    /**
     * Reads no rows; the query is used only to log the table's column names.
     */
    public void getAllColumns(){
        Log.e(TAG, "getAllColumns()");
        Cursor mCursor = database.query(TABLE, null, null, null, null, null, null);

        String[] names = mCursor.getColumnNames();

        Log.e(TAG, "getAllColumns() : " + Arrays.toString(names));
        mCursor.close();

    }

    /**
     * Deletes every row but keeps the table.
     */
    public long clearDB(){
        Log.e(TAG, "clearDB()");
        return database.delete(TABLE, null, null);
    }

    public void printAllEntries(){
        Log.e(TAG, "printAllEntries()");
        Cursor cursor = getAllEntries();
        try {
            // moveToFirst repositions the cursor that getAllEntries already moved, and returns
            // false on an empty table, which takes the no-entries branch.
            if(cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex(ID));
                    String msg = cursor.getString(cursor.getColumnIndex(MSG));
                    String from = cursor.getString(cursor.getColumnIndex(FROM));
                    String status = cursor.getString(cursor.getColumnIndex(STATUS));

                    Log.e(TAG, "printAllEntries() : _id = " + id + "; msg = " + msg + "; msg_from = " + from+ "; status = " + status);

                    cursor.moveToNext();
                }
            }else
                Log.e(TAG, "printAllEntries() :: no entries in the DB");
        } catch (Exception e){
        } finally {
            cursor.close();
        }
    }

    /**
     * Closing the helper also closes the database handle opened in the constructor, so this object
     * cannot be used again afterwards.
     */
    public void close() {
        if(dbHelper != null)
            dbHelper.close();
    }
}
