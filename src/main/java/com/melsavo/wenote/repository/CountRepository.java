/*
 * Runs the count query on BackupSync's executor and posts the result to a new LiveData, which
 * holds no value until that query finishes.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public enum CountRepository {
    INSTANCE;

    public LiveData<Integer> getCountLive() {
        final MutableLiveData<Integer> liveData = new MutableLiveData<>();
        BackupSync.getExecutor().execute(() -> {
            liveData.postValue(WeNoteRoomDatabase.getInstance().getCountDao().count());
        });
        return liveData;
    }
}
