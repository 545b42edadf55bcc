package com.melsavo.wenote.model;

import androidx.lifecycle.J;
import androidx.lifecycle.w;

import com.melsavo.wenote.SingleLiveEvent;

/**
 * Each getter always returns the same instance, so observers attached to it keep seeing later
 * updates.
 */
public class SearchStateViewModel extends J {
    private final w<Boolean> booleanState = new w<>();
    private final SingleLiveEvent<String> stringState = new SingleLiveEvent<>();

    public w<Boolean> getBooleanState() {
        return booleanState;
    }

    public SingleLiveEvent<String> getStringState() {
        return stringState;
    }
}
