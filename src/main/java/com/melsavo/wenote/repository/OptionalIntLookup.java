/*
 * Runs one query and returns the first column of its first row as an Integer, or null if the
 * cursor is empty or that value is NULL; the finally block closes the cursor in every case.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Callable;

class OptionalIntLookup implements Callable<Integer> {
    final PlainNoteDao database;
    final RoomSQLiteQuery query;

    OptionalIntLookup(PlainNoteDao plainNoteDao, RoomSQLiteQuery query) {
        database = plainNoteDao;
        this.query = query;
    }

    @Override
    public Integer call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            final Integer result;
            // An empty result and a NULL in the first column both give null, so a caller can't
            // tell them apart, while a stored 0 gives 0.
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) {
                    result = null;
                } else {
                    result = cursor.getInt(0);
                }
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // Runs only when this object is garbage-collected; until then the same query serves every
        // call().
        query.release();
    }
}
