/*
 * Holds PairListeners and calls each in turn with a source and an argument.
 */
package com.melsavo.wenote;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry<S, A> {

    /**
     * Copy-on-write, so a listener added while notifyListeners runs is not called in that same
     * pass.
     */
    private List<PairListener<S, A>> listeners;

    public ListenerRegistry() {
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public void addListener(PairListener<S, A> listener) {
        // Duplicates, judged by equals, are ignored, so each listener is called at most once per
        // notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    protected void notifyListeners(S source, A args) {
        for (PairListener<S, A> listener : listeners) {
            listener.accept(source, args);
        }
    }
}
