/*
 * Implements ImaginaryUuidDao on top of one RoomDatabase. The constructor builds three write
 * helpers once: an insert adapter, a delete adapter and a shared delete-all statement. Each write
 * runs in its own begin, setTransactionSuccessful, end sequence, so an exception skips the success
 * mark and nothing is committed. The read builds a RoomSQLiteQuery, maps each cursor row to an
 * ImaginaryUuid, and releases the cursor and the query in finally.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.ImaginaryUuid;

import java.util.ArrayList;
import java.util.List;

public final class ImaginaryUuidDaoImpl extends ImaginaryUuidDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public ImaginaryUuidDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new ImaginaryUuidInsertAdapter(this, database);
        this.deleteAdapter = new ImaginaryUuidDeleteAdapter(this, database);
        this.deleteAllStatement = new DeleteAllImaginaryUuidsStatement(this, database);
    }

    @Override
    public int deleteAll() {
        // Throws if a suspending transaction is active on this thread, since this blocking call
        // cannot join it; every method here starts with the same guard.
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally, so the pooled
        // statement is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // Returns the number of rows deleted, which is 0 for an empty table.
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void delete(ImaginaryUuid imaginaryUuid) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handle(imaginaryUuid);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insertAndGetId(ImaginaryUuid imaginaryUuid) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The adapter's INSERT OR REPLACE replaces a conflicting row rather than failing, and
            // the new rowid is returned.
            long result = this.insertAdapter.insertAndReturnId(imaginaryUuid);
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<ImaginaryUuid> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM imaginary_uuid", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            // Presized to the cursor's row count; an empty table yields an empty list, not null.
            final List<ImaginaryUuid> _result = new ArrayList<ImaginaryUuid>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ImaginaryUuid _item;
                final String _tmpUuid;
                // A NULL uuid column is passed through as a null uuid.
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _item = new ImaginaryUuid(_tmpUuid);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
