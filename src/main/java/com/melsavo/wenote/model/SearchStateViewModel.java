/*
 * Holds two observable states for screens that share this ViewModel. getBooleanState() and
 * getProgressLiveData() return the same MutableLiveData. getStringState() and getMessageLiveData()
 * return the same SingleLiveEvent. So a value set under one name reaches observers of the other.
 */
package com.melsavo.wenote.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melsavo.wenote.SingleLiveEvent;

public class SearchStateViewModel extends ViewModel {
    /**
     * Starts with no value, so getValue() returns null until something is set.
     */
    private final MutableLiveData<Boolean> booleanState = new MutableLiveData<>();
    private final SingleLiveEvent<String> stringState = new SingleLiveEvent<>();

    public MutableLiveData<Boolean> getBooleanState() {
        return booleanState;
    }

    public SingleLiveEvent<String> getStringState() {
        return stringState;
    }

    public MutableLiveData<Boolean> getProgressLiveData() {
        return booleanState;
    }

    public SingleLiveEvent<String> getMessageLiveData() {
        return stringState;
    }
}
