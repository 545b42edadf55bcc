package com.melsavo.wenote.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.repository.TabInfoRepository;
import com.melsavo.wenote.repository.TabInfoItemKey;

import java.util.List;

/**
 * After each repository write, every mutator except deleteNotes marks a sync as required.
 */
public class TabInfoViewModel extends ViewModel {
    private final LiveData<List<TabInfo>> tabs;

    public TabInfoViewModel() {
        super();

        // Fetched once here, so all observers share the same LiveData for this ViewModel's
        // lifetime.
        tabs = TabInfoRepository.INSTANCE.getTabInfosLive();
    }

    public void updateTabRaw(
            long id, int colorIndex, int iconIndex, long currentTimestamp) {
        TabInfoRepository.INSTANCE.updateTabInfoAppearance(
                id, colorIndex, iconIndex, currentTimestamp);
        WeNoteOptions.setSyncRequired(true);
    }

    public void updateTabText(long id, String name, String folder, long currentTimestamp) {
        TabInfoRepository.INSTANCE.renameTabInfo(id, name, folder, currentTimestamp);
        WeNoteOptions.setSyncRequired(true);
    }

    @SuppressWarnings("UnusedReturnValue")
    public void updateTab(@NonNull TabInfo tabInfo) {
        TabInfoRepository.INSTANCE.deleteTabInfo(tabInfo);
        WeNoteOptions.setSyncRequired(true);
    }

    public void insertTabWithNotes(
            @NonNull TabInfo tabInfo, @NonNull List<TabInfoItemKey> tabInfoItemKeys) {
        TabInfoRepository.INSTANCE.saveTabInfoWithItems(tabInfo, tabInfoItemKeys);
        WeNoteOptions.setSyncRequired(true);
    }

    @SuppressWarnings("UnusedReturnValue")
    public void insertTabs(List<TabInfo> tabInfos) {
        TabInfoRepository.INSTANCE.saveTabInfos(tabInfos);
        WeNoteOptions.setSyncRequired(true);
    }

    public void moveTabToTrash(@NonNull TabInfo tabInfo) {
        TabInfoRepository.INSTANCE.moveTabInfoToTrash(tabInfo);
        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Unlike the other mutators, this does not set the sync-required flag.
     */
    public void deleteNotes(@NonNull List<TabInfoItemKey> tabInfoItemKeys) {
        TabInfoRepository.INSTANCE.updateTabOrdersAsync(tabInfoItemKeys);
    }

    public LiveData<List<TabInfo>> getTabs() {
        return tabs;
    }

    /**
     * Goes through moveTabInfoToTrashAsync, while moveTabToTrash uses moveTabInfoToTrash.
     */
    public void deleteTab(@NonNull TabInfo tabInfo) {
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

    public void updateColor(long id, int colorIndex, int customColor, long currentTimestamp) {
        updateTabRaw(id, colorIndex, customColor, currentTimestamp);
    }

    /**
     * oldName is passed on so the notes labelled with it can follow the new name.
     */
    public void rename(long id, String newName, String oldName, long currentTimestamp) {
        updateTabText(id, newName, oldName, currentTimestamp);
    }

    public void insert(@NonNull TabInfo tabInfo, @NonNull List<TabInfoItemKey> tabInfoItemKeys) {
        insertTabWithNotes(tabInfo, tabInfoItemKeys);
    }

    public void insertTab(@NonNull TabInfo tabInfo) {
        updateTab(tabInfo);
    }

    /**
     * Queued like deleteTab.
     */
    public void delete(@NonNull TabInfo tabInfo) {
        deleteTab(tabInfo);
    }

    /**
     * Writes the order keys only, without marking sync as required.
     */
    public void updateOrders(@NonNull List<TabInfoItemKey> tabInfoItemKeys) {
        deleteNotes(tabInfoItemKeys);
    }
}
