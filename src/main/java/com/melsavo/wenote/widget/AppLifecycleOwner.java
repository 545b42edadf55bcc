package com.melsavo.wenote.widget;

import androidx.lifecycle.j;
import androidx.lifecycle.n;
import androidx.lifecycle.p;

public enum AppLifecycleOwner implements n
{
    INSTANCE;

    private final p lifecycleRegistry = new p(this);

    AppLifecycleOwner()
    {
        // lifecycleRegistry is moved to ON_START once, here; nothing in this enum moves it
        // further.
        this.lifecycleRegistry.b(j.a_2.ON_START);
    }

    @Override
    public j a()
    {
        return this.lifecycleRegistry;
    }
}
