package com.melsavo.wenote;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.w;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData that hands each value it is given to its observer at most once.
 * <p>
 * Note that only one observer is going to be notified of changes.
 */
public class SingleLiveEvent<T> extends w<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void a(LifecycleOwner owner, final Observer<? super T> observer) {

        if (c()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.a(owner, t -> {
            // compareAndSet clears the flag for the first wrapper that sees it, so each value
            // reaches at most one observer, once.
            if (pending.compareAndSet(true, false)) {

                observer.onChanged(t);
            }
        });
    }

    @Override
    public void a(T t) {

        // The flag is set before the value is handed on, so the wrapper sees it as pending.
        pending.set(true);
        super.a(t);
    }

    @Override
    public void b(T t) {

        pending.set(true);
        super.b(t);
    }
}
