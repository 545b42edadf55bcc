/*
 * Reads and rewrites rows of the attachment table through one RoomDatabase. getAttachments and
 * existsByName each acquire a pooled RoomSQLiteQuery, read it through a cursor, and close the
 * cursor and release the query in a finally block. updatePath binds the path and then the id into
 * one shared UPDATE statement built in the constructor, and runs it in a transaction.
 * updatePathsWithPrefix wraps the inherited prefix update in a transaction of its own, so its
 * writes commit or roll back together.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.AttachmentTypeCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Every query, update and transaction in this class goes through the single database passed to the
 * constructor.
 */
public final class AttachmentDaoImpl2 extends BaseAttachmentDao {
    private final RoomDatabase database;

    /**
     * Created once and shared by all updatePath calls. Each acquire() must be matched by a
     * release() so the compiled statement can be handed out again.
     */
    private final SharedSQLiteStatement updatePathStatement;

    public AttachmentDaoImpl2(final RoomDatabase db) {
        database = db;
        updatePathStatement = new UpdateAttachmentPathStatement(this, db);
    }

    @Override
    public List<Attachment> getAttachments() {
        // Ascending id order means the returned list is sorted by id. An empty table gives an
        // empty list.
        final String _sql = "SELECT * FROM attachment ORDER BY id ASC";
        // Acquired with zero arguments, since the SQL has no placeholders. It is released in the
        // finally block only after the cursor has been closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            final int _cursorIndexOfPlainNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "plain_note_id");
            final List<Attachment> _result = new ArrayList<Attachment>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Attachment _item;
                _item = new Attachment();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _item.setPath(_tmpPath);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                _item.setWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _item.setHeight(_tmpHeight);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final int _tmp;
                // The type column holds an integer code, which AttachmentTypeCodes.getType
                // converts back into the model's type.
                _tmp = _cursor.getInt(_cursorIndexOfType);
                _item.setType(AttachmentTypeCodes.getType(_tmp));
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                final long _tmpPlainNoteId;
                _tmpPlainNoteId = _cursor.getLong(_cursorIndexOfPlainNoteId);
                _item.setPlainNoteId(_tmpPlainNoteId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updatePath(final long idIndex, final String path) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updatePathStatement.acquire();
        // The path goes to placeholder 1 and the id to placeholder 2, matching the SET-then-WHERE
        // order in UpdateAttachmentPathStatement. Swapping them would bind the values to the wrong
        // placeholders.
        int _argIndex = 1;
        // A null path is stored as SQL NULL rather than as a string.
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, idIndex);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Reached only if execution did not throw; endTransaction() runs either way.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is released after endTransaction, even when the update throws, so the
            // next acquire can reuse it.
            updatePathStatement.release(_stmt);
        }
    }

    // Returns whether any attachment row has the given name.
    @Override
    public boolean existsByName(final String name) {
        // EXISTS always yields one row holding 0 or 1. The else branch only covers a cursor with
        // no rows.
        final String _sql = "SELECT EXISTS(SELECT 1 FROM attachment WHERE name = ? LIMIT 1)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name binds NULL. In SQL, name = NULL is never true, so the query yields 0 and the
        // method returns false.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final boolean _result;
            if(_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Without setTransactionSuccessful, endTransaction rolls back whatever the inherited method
     * wrote through this database. Its changes therefore land either all together or not at all.
     */
    @Override
    public void updatePathsWithPrefix(final String prefix) {
        // The inherited prefix update runs between beginTransaction() and endTransaction().
        // setTransactionSuccessful() is skipped if it throws.
        database.beginTransaction();
        try {
            super.updatePathsWithPrefix(prefix);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
