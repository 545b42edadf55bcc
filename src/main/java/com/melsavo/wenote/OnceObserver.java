package com.melsavo.wenote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

final class OnceObserver implements Observer {
    final LiveData liveData;
    final ObjectUtils.ValueConsumer callback;

    OnceObserver(LiveData liveData, ObjectUtils.ValueConsumer callback) {
        this.liveData = liveData;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object o) {

        // removeObserver(this) runs before the callback, so it still happens if the callback throws.
        liveData.removeObserver(this);
        callback.accept(o);
    }
}
