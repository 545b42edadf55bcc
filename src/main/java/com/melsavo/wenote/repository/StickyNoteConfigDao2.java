package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.StickyNoteConfig;

import java.util.List;

/**
 * Sticky note config DAO of the default database. The generated Room code for this table is
 * StickyNoteConfigDaoImpl; every query is handed on to one instance of it over the same database.
 */
public final class StickyNoteConfigDao2 extends StickyNoteConfigDao {
    private final StickyNoteConfigDaoImpl delegate;

    public StickyNoteConfigDao2(final RoomDatabase __db) {
        this.delegate = new StickyNoteConfigDaoImpl(__db);
    }

    @Override
    public long insert(final StickyNoteConfig stickyNoteConfig) {
        return delegate.insert(stickyNoteConfig);
    }

    @Override
    public LiveData<List<StickyNoteConfig>> getAllConfigs() {
        return delegate.getAllConfigs();
    }

    @Override
    public List<StickyNoteConfig> getAllConfigsNow() {
        return delegate.getAllConfigsNow();
    }

    @Override
    public LiveData<StickyNoteConfig> getConfigByWidgetId(final int id) {
        return delegate.getConfigByWidgetId(id);
    }

    @Override
    public void delete(final StickyNoteConfig stickyNoteConfig) {
        delegate.delete(stickyNoteConfig);
    }

    @Override
    public void deleteByWidgetId(final int id) {
        delegate.deleteByWidgetId(id);
    }
}
