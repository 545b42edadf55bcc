/*
 * Runs a prepared Room query on the DAO's database and turns each result row into a Backup. The
 * query is not released after call, only when this callable is garbage collected, so it stays
 * usable for repeated calls until then.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.BackupTypeCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class BackupQuery implements Callable<List<Backup>>
{
    final BackupDaoImpl       dao;
    final RoomSQLiteQuery      query;

    BackupQuery(BackupDaoImpl backupDao, RoomSQLiteQuery qu) {
        dao = backupDao;
        query = qu;
    }

    @Override
    public List<Backup> call()
    {
        Cursor column = DBUtil.query(this.dao.database, query, false);
        try {
            // All six column positions are looked up once before the loop, and the lookup throws
            // if the result lacks any of them.
            int idColumnIndex = CursorUtil.getColumnIndexOrThrow(column, "id");
            int typeColumnIndex = CursorUtil.getColumnIndexOrThrow(column, "type");
            int countColumnIndex = CursorUtil.getColumnIndexOrThrow(column, "count");
            int sizeColumnIndex = CursorUtil.getColumnIndexOrThrow(column, "size");
            int timestampColumnIndex = CursorUtil.getColumnIndexOrThrow(column, "timestamp");
            int uuidColumnIndex = CursorUtil.getColumnIndexOrThrow(column, "uuid");

            // The list is presized to the cursor's row count.
            List<Backup> items = new ArrayList<>(column.getCount());
            while(column.moveToNext()) {
                // The type is stored as an integer code and mapped back through BackupTypeCodes.
                Backup.Type typeValue = BackupTypeCodes.getType(column.getInt(typeColumnIndex));
                int countValue = column.getInt(countColumnIndex);
                long sizeValue = column.getLong(sizeColumnIndex);
                long timestampValue = column.getLong(timestampColumnIndex);
                String uuidValue = column.getString(uuidColumnIndex);
                Backup veryTemp = new Backup(typeValue, countValue, sizeValue, timestampValue, uuidValue);
                // The id is not a constructor argument, so it is set after construction.
                veryTemp.setId(column.getLong(idColumnIndex));

                items.add(veryTemp);
            }
            return items;
        } finally {
            // Closing in finally frees the cursor even when a column lookup or row mapping throws.
            column.close();
        }
    }

    // Releases the query once this callable is garbage collected.
    @Override
    protected void finalize() {
        this.query.release();
    }
}
