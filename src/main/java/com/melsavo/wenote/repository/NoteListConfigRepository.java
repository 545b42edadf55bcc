package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.TabInfo;

import java.util.List;

/**
 * Enum singleton over the note list widget configs of the default database; the int ids are app
 * widget ids. Reads run on the calling thread. Writes come from widget screens and receivers, so
 * they are queued on the shared BackupSync executor and return before the write happens.
 */
public enum NoteListConfigRepository
{
    INSTANCE;

    /**
     * A config with the id of an existing row replaces it.
     */
    public void insertOrUpdate(NoteListConfig noteListConfig)
    {
        BackupSync.getExecutor().execute(() -> WeNoteRoomDatabase.getInstance().noteListConfigDao().insert(noteListConfig));
    }

    public void updateSortInfo(int appWidgetId, SortInfo sortInfo)
    {
        BackupSync.getExecutor().execute(() -> WeNoteRoomDatabase.getInstance().noteListConfigDao().updateSortInfo(appWidgetId, sortInfo));
    }

    public void delete(int appWidgetId)
    {
        deleteConfigByWidgetId(appWidgetId);
    }

    public void deleteConfigByWidgetId(int appWidgetId)
    {
        BackupSync.getExecutor().execute(() -> WeNoteRoomDatabase.getInstance().noteListConfigDao().deleteByWidgetId(appWidgetId));
    }

    /**
     * Null when the widget has no config.
     */
    public NoteListConfig getConfigByWidgetId(int appWidgetId)
    {
        return WeNoteRoomDatabase.getInstance().noteListConfigDao().getById(appWidgetId);
    }

    public LiveData<NoteListConfig> getConfigLiveByWidgetId(int appWidgetId)
    {
        return WeNoteRoomDatabase.getInstance().noteListConfigDao().observeById(appWidgetId);
    }

    public LiveData<NoteListConfig> getNoteListConfigLiveData(int appWidgetId)
    {
        return WeNoteRoomDatabase.getInstance().noteListConfigDao().observeById(appWidgetId);
    }

    public LiveData<List<NoteListConfig>> getConfigsLive()
    {
        return WeNoteRoomDatabase.getInstance().noteListConfigDao().observeAll();
    }

    /**
     * Whether any note list widget shows a tab of this type.
     */
    public boolean existsByType(TabInfo.Type type)
    {
        return WeNoteRoomDatabase.getInstance().noteListConfigDao().existsByType(type);
    }
}
