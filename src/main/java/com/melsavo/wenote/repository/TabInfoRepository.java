package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.model.TabInfo;

import java.util.List;

/**
 * Enum singleton over the tabs of the default database; each call fetches the database instance
 * afresh. Reads and the writes used by backup and sync code run on the calling thread. The writes
 * that come from the tab screens (appearance, rename, save with order, order, async trash) are
 * queued on the shared BackupSync executor and return before the write happens.
 */
public enum TabInfoRepository
{
    INSTANCE;

    public LiveData<List<TabInfo>> getTabInfosLive()
    {
        return WeNoteRoomDatabase.getInstance().tabInfoDao().observeTabs();
    }

    public List<TabInfo> getTabInfos()
    {
        return WeNoteRoomDatabase.getInstance().tabInfoDao().getAllTabs();
    }

    /**
     * Whether a tab with this name exists.
     */
    public boolean existsByName(String name)
    {
        return WeNoteRoomDatabase.getInstance().tabInfoDao().existsByName(name);
    }

    /**
     * Tells whether a tab with this name exists, again after every change to the tabs.
     */
    public LiveData<Boolean> getTabExistsLiveData(String name)
    {
        return WeNoteRoomDatabase.getInstance().tabInfoDao().observeExistsByName(name);
    }

    /**
     * Deletes the tab row without leaving a trash entry, as for tabs whose uuid is fixed.
     */
    public void deleteTabInfo(TabInfo tabInfo)
    {
        WeNoteRoomDatabase.getInstance().tabInfoDao().deleteTabInfo(tabInfo);
    }

    /**
     * Deletes the tab row and records its uuid in the tab trash, in one transaction.
     */
    public void moveTabInfoToTrash(TabInfo tabInfo)
    {
        WeNoteRoomDatabase database = WeNoteRoomDatabase.getInstance();
        database.runInTransaction(() -> database.tabInfoDao().moveToTrash(tabInfo));
    }

    public void moveTabInfoToTrashAsync(TabInfo tabInfo)
    {
        BackupSync.getExecutor().execute(() -> moveTabInfoToTrash(tabInfo));
    }

    /**
     * Inserts the tabs, replacing rows with the same id.
     */
    public void saveTabInfos(List<TabInfo> tabInfos)
    {
        WeNoteRoomDatabase.getInstance().tabInfoDao().insertTabs(tabInfos);
    }

    /**
     * Writes the new order of the other tabs, then inserts the tab, in one transaction.
     */
    public void updateTabInfoWithItems(TabInfo tabInfo, List<TabInfoItemKey> tabInfoItemKeys)
    {
        WeNoteRoomDatabase database = WeNoteRoomDatabase.getInstance();
        database.runInTransaction(() -> database.tabInfoDao().replaceTab(tabInfo, tabInfoItemKeys));
    }

    /**
     * Queued form of updateTabInfoWithItems.
     */
    public void saveTabInfoWithItems(TabInfo tabInfo, List<TabInfoItemKey> tabInfoItemKeys)
    {
        BackupSync.getExecutor().execute(() -> updateTabInfoWithItems(tabInfo, tabInfoItemKeys));
    }

    /**
     * Queued. Writes the color index and custom color of the tab.
     */
    public void updateTabInfoAppearance(long id, int colorIndex, int customColor, long syncedTimestamp)
    {
        BackupSync.getExecutor().execute(() ->
                WeNoteRoomDatabase.getInstance().tabInfoDao().updateColor(id, colorIndex, customColor, syncedTimestamp));
    }

    /**
     * Queued. Renames the tab and moves the notes labelled oldName to newName, in one
     * transaction.
     */
    public void renameTabInfo(long id, String newName, String oldName, long syncedTimestamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase database = WeNoteRoomDatabase.getInstance();
            database.runInTransaction(() -> {
                database.tabInfoDao().updateName(id, newName, syncedTimestamp);
                database.noteDao().renameLabel(newName, oldName, syncedTimestamp);
            });
        });
    }

    /**
     * Queued. Writes the order values of the keys only.
     */
    public void updateTabOrdersAsync(List<TabInfoItemKey> tabInfoItemKeys)
    {
        BackupSync.getExecutor().execute(() ->
                WeNoteRoomDatabase.getInstance().tabInfoDao().applyItems(tabInfoItemKeys));
    }
}
