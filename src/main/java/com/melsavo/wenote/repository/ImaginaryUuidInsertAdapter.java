/*
 * Room insertion adapter for ImaginaryUuid that binds the uuid as the only column of an INSERT OR
 * REPLACE, so a constraint conflict replaces the clashing row instead of failing.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.ImaginaryUuid;

/* package */
class ImaginaryUuidInsertAdapter extends EntityInsertionAdapter<ImaginaryUuid> {

    final ImaginaryUuidDaoImpl dao;

    ImaginaryUuidInsertAdapter(ImaginaryUuidDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, ImaginaryUuid value) {
        // A null uuid is bound as SQL NULL rather than as a string.
        if (value.getUuid() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getUuid());
        }
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `imaginary_uuid`(`uuid`) VALUES (?)";
    }
}
