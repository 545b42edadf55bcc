/*
 * Binds a Trash's uuid and synced timestamp to an insert-or-replace statement on the trash table,
 * for Room's insertion machinery to run.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Trash;

class TrashInsertionAdapter extends EntityInsertionAdapter<Trash> {
    final PlainNoteDaoImpl noteDao;

    TrashInsertionAdapter(PlainNoteDaoImpl plainNoteDaoImpl, RoomDatabase roomDatabase) {
        super(roomDatabase);
        noteDao = plainNoteDaoImpl;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Trash trash) {
        // A null uuid is bound as SQL NULL rather than passed to bindString.
        if (trash.getUuid() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, trash.getUuid());
        }
        statement.bindLong(2, trash.getSyncedTimestamp());
    }

    @Override
    public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique key is overwritten instead of the
        // insert failing.
        return "INSERT OR REPLACE INTO `trash`(`uuid`,`synced_timestamp`) VALUES (?,?)";
    }
}
