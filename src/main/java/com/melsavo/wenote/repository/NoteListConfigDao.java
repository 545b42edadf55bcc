/*
 * Abstract DAO for note_list_config rows: one insert, a delete and a read by id, a type existence
 * check, LiveData observers for one row or all rows, and a sort-info update. updateSortInfo takes
 * its id as a long, while the other id methods take an int.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.TabInfo;

import java.util.List;

public abstract class NoteListConfigDao {
    public abstract long insert(NoteListConfig config);

    public abstract void deleteByWidgetId(int noteListId);

    public abstract NoteListConfig getById(int noteListId);

    public abstract LiveData<NoteListConfig> observeById(int noteListId);

    public abstract boolean existsByType(TabInfo.Type type);

    public abstract LiveData<List<NoteListConfig>> observeAll();

    public abstract void updateSortInfo(long noteListId, SortInfo sortInfo);
}
