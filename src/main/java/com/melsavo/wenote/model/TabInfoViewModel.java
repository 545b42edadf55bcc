/*
 * Gives the UI one live list of tabs, fetched once from TabInfoRepository in the constructor, and
 * forwards every tab edit to that repository. Each mutator passes its arguments straight through
 * and does not touch the held LiveData.
 */
package com.melsavo.wenote.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.repository.TabInfoRepository;
import com.melsavo.wenote.repository.TabInfoItemKey;

import java.util.List;

/**
 * After each repository write, every mutator except updateOrders marks a sync as required.
 */
public class TabInfoViewModel extends ViewModel {
    private final LiveData<List<TabInfo>> tabs;

    public TabInfoViewModel() {
        super();

        // Fetched once, so the three getters below all return this same LiveData instance.
        tabs = TabInfoRepository.INSTANCE.getTabInfosLive();
    }

    /**
     * colorIndex and customColor go together into one appearance update, matching TabInfo's rule
     * that customColor applies when the index is unset.
     */
    public void updateColor(
            long id, int colorIndex, int customColor, long currentTimestamp) {
        TabInfoRepository.INSTANCE.updateTabInfoAppearance(
                id, colorIndex, customColor, currentTimestamp);
        // Set only after the repository call returns, so if that call throws, the flag is not
        // raised.
        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * oldName is passed on so the notes labelled with it can follow the new name.
     */
    public void rename(long id, String newName, String oldName, long currentTimestamp) {
        TabInfoRepository.INSTANCE.renameTabInfo(id, newName, oldName, currentTimestamp);
        WeNoteOptions.setSyncRequired(true);
    }

    @SuppressWarnings("UnusedReturnValue")
    public void deleteTabInfo(@NonNull TabInfo tabInfo) {
        TabInfoRepository.INSTANCE.deleteTabInfo(tabInfo);
        WeNoteOptions.setSyncRequired(true);
    }

    public void insert(
            @NonNull TabInfo tabInfo, @NonNull List<TabInfoItemKey> tabInfoItemKeys) {
        TabInfoRepository.INSTANCE.saveTabInfoWithItems(tabInfo, tabInfoItemKeys);
        WeNoteOptions.setSyncRequired(true);
    }

    @SuppressWarnings("UnusedReturnValue")
    public void insertTabs(List<TabInfo> tabInfos) {
        TabInfoRepository.INSTANCE.saveTabInfos(tabInfos);
        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Calls the repository's moveTabInfoToTrash, while delete below calls moveTabInfoToTrashAsync.
     * Both then raise the sync flag.
     */
    public void moveTabToTrash(@NonNull TabInfo tabInfo) {
        TabInfoRepository.INSTANCE.moveTabInfoToTrash(tabInfo);
        WeNoteOptions.setSyncRequired(true);
    }

    public void updateOrders(@NonNull List<TabInfoItemKey> tabInfoItemKeys) {
        TabInfoRepository.INSTANCE.updateTabOrdersAsync(tabInfoItemKeys);
    }

    public LiveData<List<TabInfo>> getTabs() {
        return tabs;
    }

    public void delete(@NonNull TabInfo tabInfo) {
        TabInfoRepository.INSTANCE.moveTabInfoToTrashAsync(tabInfo);
        WeNoteOptions.setSyncRequired(true);
    }

    public LiveData<List<TabInfo>> getTabInfosLiveData() {
        return tabs;
    }

    /**
     * The same tab list; the label dialog shows the Custom tabs of it.
     */
    public LiveData<List<TabInfo>> getLabelsLiveData() {
        return tabs;
    }
}
