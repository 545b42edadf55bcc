/*
 * Gives the app one process-wide LifecycleOwner, the enum's single constant, whose registry is
 * moved to STARTED when the constant is created; no shown code moves it further.
 */
package com.melsavo.wenote.widget;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public enum AppLifecycleOwner implements LifecycleOwner
{
    INSTANCE;

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    AppLifecycleOwner()
    {
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public Lifecycle getLifecycle()
    {
        return this.lifecycleRegistry;
    }
}
