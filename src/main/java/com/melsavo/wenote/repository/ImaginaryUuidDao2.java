package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.ImaginaryUuid;

import java.util.List;

/**
 * Imaginary uuid DAO of the default database. The generated Room code for this table is
 * ImaginaryUuidDaoImpl; every query is handed on to one instance of it over the same database.
 */
public final class ImaginaryUuidDao2 extends ImaginaryUuidDao {
    private final ImaginaryUuidDaoImpl delegate;

    public ImaginaryUuidDao2(final RoomDatabase __db) {
        this.delegate = new ImaginaryUuidDaoImpl(__db);
    }

    @Override
    public void delete(final ImaginaryUuid imaginaryUuid) {
        delegate.delete(imaginaryUuid);
    }

    @Override
    public int deleteAll() {
        return delegate.deleteAll();
    }

    @Override
    public long insertAndGetId(final ImaginaryUuid imaginaryUuid) {
        return delegate.insertAndGetId(imaginaryUuid);
    }

    @Override
    public List<ImaginaryUuid> getAll() {
        return delegate.getAll();
    }
}
