/*
 * Room delete adapter for ImaginaryUuid. handle() binds the entity's uuid to the single
 * placeholder and deletes by that column, so rows are matched by uuid alone.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.ImaginaryUuid;

/* package */
class ImaginaryUuidDeleteAdapter extends EntityDeletionOrUpdateAdapter<ImaginaryUuid> {

    final ImaginaryUuidDaoImpl dao;

    ImaginaryUuidDeleteAdapter(ImaginaryUuidDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, ImaginaryUuid value) {
        // A null uuid is bound as NULL, and since `uuid = NULL` is never true in SQL, such a
        // delete matches no row.
        if (value.getUuid() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getUuid());
        }
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `imaginary_uuid` WHERE `uuid` = ?";
    }
}
