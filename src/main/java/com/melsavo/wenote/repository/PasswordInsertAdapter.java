/*
 * Gives Room the INSERT OR REPLACE statement for the password table and binds a Password's fields
 * to its four placeholders in column order, so inserting a row whose id already exists replaces
 * that row.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PasswordTypeCodes;

class PasswordInsertAdapter extends EntityInsertionAdapter<Password> {
    final PasswordDaoImpl database;
    PasswordInsertAdapter(PasswordDaoImpl passwordDao, RoomDatabase database) {
        super(database);
        this.database = passwordDao;
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `password`(`id`,`value`,`type`,`synced_timestamp`) VALUES (?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, Password entity) {
        stmt.bindLong(1, entity.getId());
        // A null value is bound as SQL NULL.
        if (entity.getValue() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity.getValue());
        }
        // The type is stored as its integer code from PasswordTypeCodes.
        stmt.bindLong(3, PasswordTypeCodes.getCode(entity.getType()));
        stmt.bindLong(4, entity.getSyncedTimestamp());
    }
}
