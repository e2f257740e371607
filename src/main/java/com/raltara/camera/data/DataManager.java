package com.raltara.camera.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras' alarm records, in the SQLite table alarm_record: the user they belong to
 * (activeUser), the camera (deviceId), the time in ms (alarmTime) and the kind of alarm (logicCode).
 */
public class DataManager
{
    private static final String TABLE = "alarm_record";

    private static class Helper extends SQLiteOpenHelper
    {
        Helper(Context context)
        {
            // Version 1; raising it calls onUpgrade, which changes nothing, so a new column needs
            // code there.
            super(context, "camera.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " activeUser TEXT, deviceId TEXT, alarmTime INTEGER, logicCode INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }

    /**
     * The records of this user whose logicCode is one of logicCodes, newest first.
     */
    public static List<ContentValues> findAlarmRecordByActiveUser(Context context, String activeUser, int[] logicCodes)
    {
        StringBuilder where = new StringBuilder("activeUser = ? AND logicCode IN (");
        // Slot 0 is the user, then one ? per code: {0, 50} gives IN (?, ?) with args user, "0",
        // "50".
        String[] args = new String[logicCodes.length + 1];
        args[0] = activeUser;
        for (int i = 0; i < logicCodes.length; i++)
        {
            where.append(i == 0 ? "?" : ", ?");
            args[i + 1] = String.valueOf(logicCodes[i]);
        }
        where.append(')');
        List<ContentValues> records = new ArrayList<>();
        SQLiteDatabase db = new Helper(context).getReadableDatabase();
        // A null column list returns every column, id included.
        Cursor cursor = db.query(TABLE, null, where.toString(), args, null, null, "alarmTime DESC");
        while (cursor.moveToNext())
        {
            ContentValues record = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, record);
            records.add(record);
        }
        // Both are closed before returning, so each call opens the database file anew.
        cursor.close();
        db.close();
        return records;
    }

    /**
     * Deletes all records of this user.
     */
    public static void clearAlarmRecord(Context context, String activeUser)
    {
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        // Every record of the user is removed, whatever the camera or logicCode.
        db.delete(TABLE, "activeUser = ?", new String[]{activeUser});
        db.close();
    }
}
