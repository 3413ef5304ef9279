/*
 * Checks whether a table exists by counting sqlite_master rows whose tbl_name equals the given
 * name, for either the DataBase wrapper or a raw SQLiteDatabase. The cursor is closed on both
 * outcomes.
 */
package com.weldanor.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldanor.utils.db.embeded.DataBase;

public class SqlUtils {
    public static boolean isTableExists(DataBase database, String tableName) {
        // A missing wrapper, a missing inner database or a closed one all count as no table, and
        // no query runs.
        if (database == null || database.getDb() == null || !database.getDb().isOpen()) {
            return false;
        }
        // String.valueOf turns a null name into the text "null", so the query still runs and
        // matches only a table with that name.
        Cursor cursor = database.getDb().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{String.valueOf(tableName)});
        if(cursor!=null) {
            if(!cursor.isClosed() && cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            else
                cursor.close();
        }
        return false;
    }

    public static boolean isTableExists(SQLiteDatabase database, String tableName) {
        if (database == null) {
            return false;
        }
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{String.valueOf(tableName)});
        if(cursor!=null) {
            if(!cursor.isClosed() && cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            else
                cursor.close();
        }
        return false;
    }
}
