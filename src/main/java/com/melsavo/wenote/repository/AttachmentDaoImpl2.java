package com.melsavo.wenote.repository;

import a.o.a.f_2;

import android.database.Cursor;

import androidx.room.B;
import androidx.room.b.a_2;
import androidx.room.b.b_2;
import androidx.room.t;
import androidx.room.w;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.AttachmentTypeCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates attachment rows. The path-update statement is built once in the constructor
 * and reused by every updatePath call.
 */
public final class AttachmentDaoImpl2 extends BaseAttachmentDao {
    private final t database;

    private final B updatePathStatement;

    public AttachmentDaoImpl2(final t db) {
        database = db;
        updatePathStatement = new UpdateAttachmentPathStatement(this, db);
    }

    @Override
    public List<Attachment> getAttachments() {
        final String _sql = "SELECT * FROM attachment ORDER BY id ASC";
        final w _statement = w.a(_sql, 0);
        database.b();
        // The cursor and the statement are both released in the finally, even if mapping a row
        // throws.
        final Cursor _cursor = b_2.a(database, _statement, false);
        try {
            final int _cursorIndexOfId = a_2.b(_cursor, "id");
            final int _cursorIndexOfPath = a_2.b(_cursor, "path");
            final int _cursorIndexOfName = a_2.b(_cursor, "name");
            final int _cursorIndexOfWidth = a_2.b(_cursor, "width");
            final int _cursorIndexOfHeight = a_2.b(_cursor, "height");
            final int _cursorIndexOfSize = a_2.b(_cursor, "size");
            final int _cursorIndexOfType = a_2.b(_cursor, "type");
            final int _cursorIndexOfMimeType = a_2.b(_cursor, "mime_type");
            final int _cursorIndexOfPlainNoteId = a_2.b(_cursor, "plain_note_id");
            // Rows arrive in ascending id order. Every row becomes an Attachment; there is no
            // all-null row check here.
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
                _tmp = _cursor.getInt(_cursorIndexOfType);
                // The type column holds an int code, converted by AttachmentTypeCodes.getType.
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
            _statement.d();
        }
    }

    @Override
    public void updatePath(final long idIndex, final String path) {
        database.b();
        // The statement obtained here is passed back to updatePathStatement in the finally,
        // whether or not execution succeeds.
        final f_2 _stmt = updatePathStatement.a();
        int _argIndex = 1;
        // A null path is bound as SQL NULL, which clears the column.
        if (path == null) {
            _stmt.a(_argIndex);
        } else {
            _stmt.a(_argIndex, path);
        }
        // id is parameter 2 to match "WHERE id = ?".
        _argIndex = 2;
        _stmt.a(_argIndex, idIndex);
        database.c();
        try {
            _stmt.a();
            // Reached only if execution did not throw; g() runs either way.
            database.o();
        } finally {
            database.g();
            updatePathStatement.a(_stmt);
        }
    }

    // Returns whether any attachment row has the given name.
    @Override
    public boolean deleteFile(final String name) {
        final String _sql = "SELECT EXISTS(SELECT 1 FROM attachment WHERE name = ? LIMIT 1)";
        final w _statement = w.a(_sql, 1);
        int _argIndex = 1;
        // With a null name the query compares against NULL, which never matches, so the result is
        // false.
        if (name == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, name);
        }
        database.b();
        final Cursor _cursor = b_2.a(database, _statement, false);
        try {
            final boolean _result;
            // EXISTS always yields one row holding 0 or 1. The else branch covers only an empty
            // cursor.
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
            _statement.d();
        }
    }

    @Override
    public void updatePathsWithPrefix(final String prefix) {
        // The inherited prefix update runs between c() and g(). o() is skipped if it throws.
        database.c();
        try {
            super.updatePathsWithPrefix(prefix);
            database.o();
        } finally {
            database.g();
        }
    }
}
