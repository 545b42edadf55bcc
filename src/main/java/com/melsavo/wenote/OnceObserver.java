package com.melsavo.wenote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

final class OnceObserver implements Observer {
    final LiveData liveData;
    final AppUtils.ValueConsumer callback;

    OnceObserver(LiveData liveData, AppUtils.ValueConsumer callback) {
        this.liveData = liveData;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object o) {

        // b(this) runs before the callback, so it still happens if the callback throws.
        liveData.b(this);
        callback.accept(o);
    }
}
