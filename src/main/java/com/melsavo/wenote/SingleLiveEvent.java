package com.melsavo.wenote;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData that hands each value it is given to its observer at most once.
 * <p>
 * Note that only one observer is going to be notified of changes.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {

        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, t -> {
            // compareAndSet clears the flag for the first wrapper that sees it, so each value
            // reaches at most one observer, once.
            if (pending.compareAndSet(true, false)) {

                observer.onChanged(t);
            }
        });
    }

    @Override
    public void postValue(T t) {

        // The flag is set before the value is handed on, so the wrapper sees it as pending.
        pending.set(true);
        super.postValue(t);
    }

    @Override
    public void setValue(T t) {

        pending.set(true);
        super.setValue(t);
    }
}
