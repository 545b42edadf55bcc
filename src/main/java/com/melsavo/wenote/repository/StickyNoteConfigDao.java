/*
 * Abstract Room DAO for sticky note widget configs, with LiveData reads for observers, a direct
 * list read, an insert and two deletes. The concrete methods only forward to the abstract ones
 * under other names, and updateConfig reuses insert.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.model.StickyNoteConfig;

import java.util.List;

public abstract class StickyNoteConfigDao {

    public abstract long insert(StickyNoteConfig stickyNoteConfig);

    public abstract LiveData<List<StickyNoteConfig>> getAllConfigs();

    /**
     * Direct counterpart to getAllConfigs: it returns the list itself rather than a LiveData.
     */
    public abstract List<StickyNoteConfig> getAllConfigsNow();

    public abstract LiveData<StickyNoteConfig> getConfigByWidgetId(final int id);

    public abstract void delete(StickyNoteConfig stickyNoteConfig);

    public abstract void deleteByWidgetId(final int id);

    public LiveData<List<StickyNoteConfig>> observeAllConfigs() {
        return getAllConfigs();
    }

    public LiveData<StickyNoteConfig> observeConfig(int id) {
        return getConfigByWidgetId(id);
    }

    public long insertConfig(StickyNoteConfig stickyNoteConfig) {
        return insert(stickyNoteConfig);
    }

    /**
     * The insert replaces the row with the same id, so it serves as the update.
     */
    public long updateConfig(StickyNoteConfig stickyNoteConfig) {
        return insert(stickyNoteConfig);
    }

    public void deleteConfigByWidgetId(int id) {
        deleteByWidgetId(id);
    }
}
