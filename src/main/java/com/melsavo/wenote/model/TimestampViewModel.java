/*
 * Holds one timestamp for observers. setTimestamp uses postValue, so it may be called off the main
 * thread, and the value reaches observers on the main thread later.
 */
package com.melsavo.wenote.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TimestampViewModel extends ViewModel {
    private final MutableLiveData<Long> timestamp;

    public TimestampViewModel() {
        this.timestamp = new MutableLiveData<>();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp.postValue(timestamp);
    }

    public LiveData<Long> getTimestamp() {
        return timestamp;
    }
}
