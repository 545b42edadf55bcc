/*
 * Insertion adapter for Password rows. It binds id, value, type code and synced timestamp, in that
 * order, into an INSERT OR REPLACE, so a conflicting row is replaced instead of rejected.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PasswordTypeCodes;

class PasswordReplaceAdapter extends EntityInsertionAdapter<Password> {

    final WeNotePasswordDaoImpl dao;

    PasswordReplaceAdapter(WeNotePasswordDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, Password value) {
        stmt.bindLong(1, value.getId());
        // A null value is bound as SQL NULL.
        if (value.getValue() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getValue());
        }
        // The enum is stored as its integer code from PasswordTypeCodes, which reads decode with
        // getPasswordType.
        stmt.bindLong(3, PasswordTypeCodes.getCode(value.getType()));
        stmt.bindLong(4, value.getSyncedTimestamp());
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `password`(`id`,`value`,`type`,`synced_timestamp`) VALUES (?,?,?,?)";
    }
}
