package com.melsavo.wenote.attachment;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import b.b.a.f.d_2;

import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.b.z;

/**
 * Pushes remoteViews to the widget after both a failed and a successful load, so the widget is
 * refreshed either way.
 */
final class WidgetImageListener implements d_2<Bitmap>
{
    final AppWidgetManager appWidgetManager;
    final int widgetId;
    final RemoteViews remoteViews;

    WidgetImageListener(AppWidgetManager appWidgetManager, int widgetId, RemoteViews remoteViews)
    {
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
        this.remoteViews = remoteViews;
    }

    /**
     * Shared by both callbacks, so both update the widget and return false.
     */
    private boolean updateWidget()
    {
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        return false;
    }

    @Override
    public boolean a(@Nullable z e, Object model, b.b.a.f.a.i<Bitmap> target, boolean isFirstResource)
    {
        return updateWidget();
    }

    @Override
    public boolean a(Bitmap resource, Object model, b.b.a.f.a.i<Bitmap> target, a_2 dataSource, boolean isFirstResource)
    {
        return updateWidget();
    }
}
