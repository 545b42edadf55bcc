/*
 * Runs a prepared Room query and reads the first column of its first row as a yes/no answer, using
 * the database reachable through the given TabInfoDaoImpl.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

class NoteExistsQuery implements Callable<Boolean> {
    /**
     * Released in finalize rather than after call, so call can run more than once on the same
     * query.
     */
    final RoomSQLiteQuery query;
    final TabInfoDaoImpl tabInfoDao;

    @Override
    protected void finalize() {
        this.query.release();
    }
    
    NoteExistsQuery(final TabInfoDaoImpl tabInfoDao, final RoomSQLiteQuery query) {
        this.tabInfoDao = tabInfoDao;
        this.query = query;
    }
    
    @Override
    public Boolean call() {
        final RoomDatabase database = this.tabInfoDao.database;
        final RoomSQLiteQuery query = this.query;
        final Cursor cursor = DBUtil.query(database, query, false);
        try {
            // Null when there is no row or the value is null.
            Boolean exists = null;
            if (cursor.moveToFirst()) {
                Integer columnValue;
                if (cursor.isNull(0)) {
                    columnValue = null;
                }
                else {
                    columnValue = cursor.getInt(0);
                }
                if (columnValue != null) {
                    // Any non-zero integer counts as true, e.g. 1 or 3; only 0 gives false.
                    exists = columnValue != 0;
                }
            }
            return exists;
        }
        finally {
            // The cursor is closed even when reading throws.
            cursor.close();
        }
    }
}
