package com.melsavo.wenote.repository;

import a.o.a.f_2;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melsavo.wenote.model.Recording;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of RecordingDao over the recording table. Every method works through the database
 * passed to the constructor.
 */
public final class RecordingDaoImpl extends RecordingDao {
    private final RoomDatabase database;

    /**
     * Built once in the constructor and reused by every updateName call, then handed back through
     * release after each use.
     */
    private final SharedSQLiteStatement updateNameStatement;

    public RecordingDaoImpl(RoomDatabase database) {
        this.database = database;
        this.updateNameStatement = new RecordingPathUpdateStatementAlt(this, database);
    }

    @Override
    public List<Recording> getAll() {
        // Rows come back in ascending id order. An empty table gives an empty list, never null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM recording ORDER BY id ASC", 0);
        this.database.b();
        Cursor cursor = DBUtil.query(this.database, query, false);

        ArrayList recordings;
        try {
            int colId = CursorUtil.b(cursor, "id");
            int colPath = CursorUtil.b(cursor, "path");
            int colName = CursorUtil.b(cursor, "name");
            int colLength = CursorUtil.b(cursor, "length");
            int colSize = CursorUtil.b(cursor, "size");
            int colPlainNoteId = CursorUtil.b(cursor, "plain_note_id");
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
            // Runs even when reading a column throws, so the cursor is closed on every path.
            cursor.close();
            query.d();
        }

        return recordings;
    }

    @Override
    public void updateName(long id, String name) {
        this.database.b();
        f_2 statement = this.updateNameStatement.a();
        // A null name takes the separate one-argument branch. A non-null name is passed with index
        // 1.
        if (name == null) {
            statement.a(1);
        } else {
            statement.a(1, name);
        }

        // Index 2 carries the id and index 1 the name.
        statement.a(2, id);
        this.database.c();

        try {
            statement.a();
            // Reached only when the update above did not throw. The finally block runs either way.
            this.database.o();
        } finally {
            this.database.g();
            this.updateNameStatement.release(statement);
        }

    }

    /**
     * Only reads: returns true when at least one recording has exactly this name. Nothing is
     * deleted.
     */
    @Override
    public boolean deleteByPath(String name) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM recording WHERE name = ? LIMIT 1)", 1);
        // With a null name the query compares name = NULL, which SQL never treats as true, so the
        // result is false.
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }

        this.database.b();
        boolean exists = false;
        Cursor cursor = DBUtil.query(this.database, query, false);

        try {
            int result = 0;
            // An empty cursor leaves result at 0, which gives false.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }

            if (result != 0) {
                exists = true;
            }
        } finally {
            cursor.close();
            query.d();
        }

        return exists;
    }

    @Override
    public void prefixAllNames(String name) {
        // The inherited prefixAllNames runs between c() and g(). o() follows only if it returns
        // without throwing.
        this.database.c();

        try {
            super.prefixAllNames(name);
            this.database.o();
        } finally {
            this.database.g();
        }

    }
}
