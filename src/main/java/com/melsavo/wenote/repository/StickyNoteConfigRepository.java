/*
 * A single enum instance that forwards sticky-note widget config reads and writes to the DAO of
 * the shared WeNoteRoomDatabase. updateConfig and deleteConfigByWidgetId queue their work on the
 * BackupSync executor and return before it runs. insertConfig and getAllConfigs run on the
 * caller's thread, and the observe methods return the DAO's LiveData.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.model.StickyNoteConfig;

import java.util.List;

public enum StickyNoteConfigRepository
{
    INSTANCE;

    public LiveData<List<StickyNoteConfig>> observeAllConfigs()
    {
        return WeNoteRoomDatabase.getInstance().stickyNoteConfigDao().observeAllConfigs();
    }

    public void insertConfig(StickyNoteConfig stickyNoteConfig)
    {
        WeNoteRoomDatabase.getInstance().stickyNoteConfigDao().insertConfig(stickyNoteConfig);
    }

    public void updateConfig(StickyNoteConfig stickyNoteConfig)
    {
        // The write happens later on the executor, so a getAllConfigs call made right after this
        // returns may still see the old row.
        BackupSync.getExecutor().execute(() -> WeNoteRoomDatabase.getInstance().stickyNoteConfigDao().updateConfig(stickyNoteConfig));
    }

    public List<StickyNoteConfig> getAllConfigs()
    {
        return WeNoteRoomDatabase.getInstance().stickyNoteConfigDao().getAllConfigsNow();
    }

    public void deleteConfigByWidgetId(int id)
    {
        BackupSync.getExecutor().execute(() -> WeNoteRoomDatabase.getInstance().stickyNoteConfigDao().deleteConfigByWidgetId(id));
    }

    public LiveData<StickyNoteConfig> observeConfig(int id)
    {
        return WeNoteRoomDatabase.getInstance().stickyNoteConfigDao().observeConfig(id);
    }
}
