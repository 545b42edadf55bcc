package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.AttachmentTypeCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the attachment table of the named database. The path update statement is built
 * once and reused by every updatePath call.
 */
public final class AttachmentDaoImpl extends BaseAttachmentDao {
    final RoomDatabase database;

    private final SharedSQLiteStatement updatePathStatement;

    public AttachmentDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.updatePathStatement = new AttachmentPathUpdateQuery(this, __db);
    }

    /**
     * Every attachment, in ascending id order.
     */
    @Override
    public List<Attachment> getAttachments() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM attachment ORDER BY id ASC", 0);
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
                final Attachment _item = new Attachment();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setPath(_cursor.getString(_cursorIndexOfPath));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setWidth(_cursor.getInt(_cursorIndexOfWidth));
                _item.setHeight(_cursor.getInt(_cursorIndexOfHeight));
                _item.setSize(_cursor.getLong(_cursorIndexOfSize));
                // The type column holds an int code.
                _item.setType(AttachmentTypeCodes.getType(_cursor.getInt(_cursorIndexOfType)));
                _item.setMimeType(_cursor.getString(_cursorIndexOfMimeType));
                _item.setPlainNoteId(_cursor.getLong(_cursorIndexOfPlainNoteId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * A null path is stored as NULL. The statement goes back to its owner even if the update
     * throws.
     */
    @Override
    public void updatePath(final long id, final String path) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updatePathStatement.acquire();
        PlainNoteDao.bindNullableString(_stmt, 1, path);
        _stmt.bindLong(2, id);
        PlainNoteDao.executeUpdate(database, updatePathStatement, _stmt);
    }

    /**
     * Whether an attachment with this name exists; nothing is deleted. A null name never
     * matches.
     */
    @Override
    public boolean deleteFile(final String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM attachment WHERE name = ? LIMIT 1)", 1);
        PlainNoteDao.bindNullableString(_statement, 1, name);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
