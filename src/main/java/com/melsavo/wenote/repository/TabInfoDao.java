package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTrash;

import java.util.List;

public abstract class TabInfoDao
{
    public abstract LiveData<List<TabInfo>> observeTabs();

    public abstract List<TabInfo> getAllTabs();

    public abstract List<TabInfo> getTabsByType(int type);

    /**
     * The order updates are applied before the tab is inserted.
     */
    public void replaceTab(TabInfo tabInfo, List<TabInfoItemKey> tabItems)
    {
        applyItems(tabItems);
        insertTab(tabInfo);
    }

    public abstract long insertTab(TabInfo tabInfo);

    public abstract void updateTab(TabInfo tabInfo);

    public abstract void updateOrder(long id, int order);

    public abstract void updateColor(long id, int type, int colorIndex, long selectTimestamp);

    public abstract void updateName(long id, String uuid, long selectTimestamp);

    public abstract List<Long> insertTabs(List<TabInfo> tabInfos);

    public abstract boolean existsByName(String uuid);

    public abstract LiveData<Boolean> observeExistsByName(String uuid);

    public abstract void insertTrash(TabInfoTrash trash);

    public abstract void insertAllTrash(List<TabInfoTrash> trashes);

    public abstract List<TabInfoTrash> getAllTrashed();

    public abstract void deleteTrashBefore(long syncedTimestamp);

    public abstract int deleteTrashByUuid(String uuid);

    /**
     * The tab row is deleted (deleteTabInfo deletes by id). A separate trash entry is added keyed by
     * the tab's uuid.
     */
    public void moveToTrash(TabInfo tabInfo)
    {
        deleteTabInfo(tabInfo);
        insertTrash(new TabInfoTrash(tabInfo.getUuid()));
    }

    /**
     * Each tab is handled independently, in list order. An empty list does nothing.
     */
    public void moveAllToTrash(List<TabInfo> list)
    {
        for (TabInfo item : list)
        {
            moveToTrash(item);
        }
    }

    /**
     * Recomputes the order of all tabs and writes each value back.
     */
    public void reorderAllTabs()
    {
        List<TabInfo> allTabs = getAllTabs();
        List<TabInfoItemKey> tabItems = ObjectUtils.updateTabInfoOrders(allTabs);
        applyItems(tabItems);
    }

    /**
     * The order field of each item is passed as the order argument.
     */
    public void applyItems(List<TabInfoItemKey> list)
    {
        for (TabInfoItemKey item : list)
        {
            updateOrder(item.id, item.order);
        }
    }

    public abstract void deleteTabInfo(TabInfo tabInfo);

    /**
     * Each tab is deleted by its id, in list order. An empty list does nothing.
     */
    public void deleteTabInfos(List<TabInfo> tabInfos)
    {
        for (TabInfo tabInfo : tabInfos)
        {
            deleteTabInfo(tabInfo);
        }
    }

    public List<TabInfo> getAllTabInfos()
    {
        return getAllTabs();
    }

    public List<TabInfo> getTabInfos()
    {
        return getAllTabs();
    }

    public List<TabInfo> getTabInfosByType(int type)
    {
        return getTabsByType(type);
    }

    public long insertTabInfo(TabInfo tabInfo)
    {
        return insertTab(tabInfo);
    }

    public List<Long> insertTabInfos(List<TabInfo> tabInfos)
    {
        return insertTabs(tabInfos);
    }

    public List<TabInfoTrash> getTabInfoTrashes()
    {
        return getAllTrashed();
    }

    public void insertTabInfoTrashes(List<TabInfoTrash> trashes)
    {
        insertAllTrash(trashes);
    }

    /**
     * Removes the trash entry of the given uuid.
     */
    public int deleteTabInfoTrashByUuid(String uuid)
    {
        return deleteTrashByUuid(uuid);
    }

    /**
     * Removes every trash entry whose synced timestamp is older than the given one.
     */
    public void deleteTabInfoTrashesBefore(long syncedTimestamp)
    {
        deleteTrashBefore(syncedTimestamp);
    }

    /**
     * The trash list is read once, then each entry is removed by its uuid.
     */
    public void deleteAllTabInfoTrashes()
    {
        for (TabInfoTrash trash : getAllTrashed())
        {
            deleteTrashByUuid(trash.getUuid());
        }
    }
}
