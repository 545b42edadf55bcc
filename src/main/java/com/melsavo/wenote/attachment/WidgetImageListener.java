/*
 * Glide listener for widget image loads that pushes its RemoteViews to the app widget whether the
 * bitmap loaded or failed, so the widget is redrawn either way.
 */
package com.melsavo.wenote.attachment;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class WidgetImageListener implements RequestListener<Bitmap>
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

    private boolean updateWidget()
    {
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        // Returning false lets Glide continue with its normal handling and pass the bitmap or the
        // failure on to the target.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
    {
        return updateWidget();
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
    {
        return updateWidget();
    }
}
