package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.Recording;

import java.util.List;

/**
 * Recording DAO of the default database. The generated Room code for this table is
 * RecordingDaoImpl; every query is handed on to one instance of it over the same database.
 */
public final class DefaultRecordingDao2 extends DefaultRecordingDao {
    private final RecordingDaoImpl delegate;

    public DefaultRecordingDao2(final RoomDatabase __db) {
        this.delegate = new RecordingDaoImpl(__db);
    }

    @Override
    public List<Recording> getAll() {
        return delegate.getAll();
    }

    /**
     * Writes the path of the recording with this id.
     */
    @Override
    public void updatePath(final long id, final String path) {
        delegate.updatePath(id, path);
    }

    /**
     * Whether a recording with this name exists.
     */
    @Override
    public boolean existsByName(final String name) {
        return delegate.existsByName(name);
    }
}
