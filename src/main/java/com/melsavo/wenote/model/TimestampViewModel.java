package com.melsavo.wenote.model;

import androidx.lifecycle.LiveData;

public class TimestampViewModel extends androidx.lifecycle.J {
    private final androidx.lifecycle.w<Long> timestamp;

    /**
     * Holds nothing until setTimestamp is first called.
     */
    public TimestampViewModel() {
        this.timestamp = new androidx.lifecycle.w<>();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp.a(timestamp);
    }

    public LiveData<Long> getTimestamp() {
        return timestamp;
    }
}
