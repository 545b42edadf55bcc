/*
 * Room-backed access to the recording table: a full read ordered by id, a check for whether a name
 * exists, a single-row update through a shared prepared statement, and a transaction around the
 * inherited prefix update. getAll and existsByName each acquire a RoomSQLiteQuery, read it through
 * a cursor, and release both in finally. updatePath binds the name and then the id into the
 * statement built in the constructor, runs it in its own transaction, and hands the statement back
 * with release.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melsavo.wenote.model.Recording;

import java.util.ArrayList;
import java.util.List;

public final class RecordingDaoImpl extends RecordingDao {
    /**
     * The Room database that every method here runs against.
     */
    private final RoomDatabase database;

    /**
     * Built once in the constructor and reused by every updatePath call, then handed back through
     * release after each use.
     */
    private final SharedSQLiteStatement updatePathStatement;

    public RecordingDaoImpl(RoomDatabase database) {
        this.database = database;
        // The SQL comes from RecordingPathUpdateStatementAlt; updatePath fills placeholder 1 with
        // the name and placeholder 2 with the id.
        this.updatePathStatement = new RecordingPathUpdateStatementAlt(this, database);
    }

    @Override
    public List<Recording> getAll() {
        // Takes zero arguments because the SQL has no placeholders; ordering by id gives an
        // ascending, repeatable result.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM recording ORDER BY id ASC", 0);
        // Throws if called from inside a suspending transaction; getAll, updatePath and
        // existsByName all check this first.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);

        ArrayList recordings;
        try {
            int colId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int colPath = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int colName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int colLength = CursorUtil.getColumnIndexOrThrow(cursor, "length");
            int colSize = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            int colPlainNoteId = CursorUtil.getColumnIndexOrThrow(cursor, "plain_note_id");
            // Each row becomes one Recording; an empty table yields an empty list, not null.
            recordings = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
                Recording recording = new Recording();
                recording.setId(cursor.getLong(colId));
                recording.setPath(cursor.getString(colPath));
                recording.setName(cursor.getString(colName));
                recording.setLength(cursor.getLong(colLength));
                recording.setSize(cursor.getLong(colSize));
                recording.setPlainNoteId(cursor.getLong(colPlainNoteId));
                recordings.add(recording);
            }
        } finally {
            // The cursor and the pooled query are both freed even if a column lookup throws.
            cursor.close();
            query.release();
        }

        return recordings;
    }

    @Override
    public void updatePath(long id, String name) {
        this.database.assertNotSuspendingTransaction();
        // Each acquire must be matched by the release in finally below.
        SupportSQLiteStatement statement = this.updatePathStatement.acquire();
        // A null name is bound as SQL NULL instead of failing.
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }

        statement.bindLong(2, id);
        // The update runs in its own transaction, which is marked successful only if
        // executeUpdateDelete returns without throwing.
        this.database.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Runs after endTransaction on both success and failure, so the statement always goes
            // back to the shared slot.
            this.updatePathStatement.release(statement);
        }

    }

    /**
     * Returns true when at least one recording has exactly this name.
     */
    @Override
    public boolean existsByName(String name) {
        // EXISTS yields a single row holding 0 or 1, and LIMIT 1 stops the inner scan at the first
        // match.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM recording WHERE name = ? LIMIT 1)", 1);
        // A null name binds NULL; in SQL, name = NULL is never true, so the method then returns
        // false.
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }

        this.database.assertNotSuspendingTransaction();
        boolean exists = false;
        Cursor cursor = DBUtil.query(this.database, query, false);

        try {
            int result = 0;
            // An empty cursor leaves result at 0, which reads as false.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }

            if (result != 0) {
                exists = true;
            }
        } finally {
            cursor.close();
            query.release();
        }

        return exists;
    }

    @Override
    public void updatePathsWithPrefix(String name) {
        // The inherited updatePathsWithPrefix runs between beginTransaction() and endTransaction().
        // setTransactionSuccessful() follows only if it returns without throwing.
        this.database.beginTransaction();

        try {
            super.updatePathsWithPrefix(name);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }
}
