/*
 * Serves the list widget's rows by returning a new NoteListWidgetRemoteViewsFactory built from the
 * application context and the binding intent.
 */
package com.melsavo.wenote.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NoteListAppWidgetRemoteViewsService extends RemoteViewsService
{
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new NoteListWidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
