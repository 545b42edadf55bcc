/*
 * Drives the note-list home-screen widget. onUpdate handles each widget id in two steps. It first
 * shows or hides the header by widget width. It then combines three LiveData values: the stored
 * config, a note count and a tab-exists flag. That state is passed to buildWidgetViews, which
 * draws the header, buttons, a locked shop panel, an empty message or a remote list. Taps in the
 * widget are broadcasts back to this provider, with custom actions. onReceive routes those to the
 * configure, quick-add, sort and shop activities. Deleting widgets removes their stored configs.
 */
package com.melsavo.wenote.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Feature;
import com.melsavo.wenote.billing.Shop;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.repository.NoteListConfigRepository;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.repository.TabInfoRepository;
import com.melsavo.wenote.ui.ThemeUtils;

public class NoteListAppWidgetProvider extends AppWidgetProvider
{
    /**
     * Converts a widget width in dp to a number of home-screen cells. For example, 250 dp gives
     * (250+30)/70 = 4, and 110 dp gives 140/70 = 2. Before API 14, 250 dp gives 252/74 = 3.
     */
    private int widthToCells(int width)
    {
        // The forms of rounding are a bit different on different versions.
        if (Build.VERSION.SDK_INT < 14)
            return (width + 2) / 74;
        else
            return (width + 30) / 70;
    }

    /**
     * Resolves the theme's noteListWidget attribute to a layout resource id, which is used as the
     * RemoteViews layout.
     */
    private static int getWidgetBackgroundResId(Context context)
    {
        final Context contextThemeWrapper;
        int resId = ThemeUtils.getCurrentThemeStyle(ThemeType.Main);
        contextThemeWrapper = new ContextThemeWrapper(context, resId);

        TypedValue typedValue = new TypedValue();
        contextThemeWrapper.getTheme().resolveAttribute(R.attr.noteListWidget, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Catches any throwable from the widget manager and logs it, so one failed update does not
     * escape the broadcast handler.
     */
    private static void safeUpdateAppWidget(AppWidgetManager appWidgetManager,
                                            int appWidgetId,
                                            RemoteViews remoteViews)
    {
        try
        {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        catch (Throwable throwable)
        {
            Log.e("NoteListAppWidgetProvider", "", throwable);
        }
    }

    /**
     * Builds the combined widget state for one id and passes the state delivered through
     * ObjectUtils.observeOnce to buildWidgetViews. The state's flag is passed in as
     * isCalendarTodayValid.
     */
    public static void updateWidget(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId)
    {
        LiveData<WidgetState> liveData = observeWidgetState(appWidgetId);
        ObjectUtils.observeOnce(liveData, AppLifecycleOwner.INSTANCE, widgetHandler -> buildWidgetViews(
                context,
                appWidgetManager,
                widgetHandler.config,
                widgetHandler.noteCount,
                widgetHandler.flag));
    }

    /**
     * Shows the title and add button only when the widget is at least 3 cells wide. newOptions is
     * null on the onUpdate path, so the current options are read from the manager instead.
     */
    @SuppressLint("NewApi")
    private void updateWidgetSize(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions)
    {
        // App widget options and the minimum-width option need API 16; the NewApi suppression
        // relies on this guard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return;

        int columnsCount = widthToCells(
                newOptions == null
                ? appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                : newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                getWidgetBackgroundResId(context));

        // For example, a 180 dp width gives 210/70 = 3 cells and shows the header, while 110 dp
        // gives 2 cells and hides it.
        if (columnsCount >= 3)
        {
            remoteViews.setViewVisibility(R.id.title_text_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.add_image_button, View.VISIBLE);
        }
        else
        {
            remoteViews.setViewVisibility(R.id.title_text_view, View.GONE);
            remoteViews.setViewVisibility(R.id.add_image_button, View.GONE);
        }

        safeUpdateAppWidget(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Draws the full widget in a fixed order: header and color, button visibility, then either the
     * shop panel (when locked), the empty message (when the count is 0 or less), or the bound
     * list. Each of those three ends pushes the views itself.
     */
    private static void buildWidgetViews(Context applicationContext,
                                         AppWidgetManager appWidgetManager,
                                         NoteListConfig config,
                                         int noteCount,
                                         boolean isCalendarTodayValid)
    {
        // A widget with no stored config yet is left as it is.
        if (config == null)
            return;

        final TabInfo.Type tabType = config.getType();
        final String tabName = config.getName();

        final Context contextThemeWrapper;
        int resId = ThemeUtils.getCurrentThemeStyle(ThemeType.Main);
        contextThemeWrapper = new ContextThemeWrapper(applicationContext, resId);

        int appWidgetId = config.getAppWidgetId();

        TypedValue typedValue = new TypedValue();
        // The theme's colorPrimary becomes the background of the relative_layout view.
        contextThemeWrapper.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;

        RemoteViews remoteViews = new RemoteViews(applicationContext.getPackageName(),
                getWidgetBackgroundResId(contextThemeWrapper));

        remoteViews.setInt(R.id.relative_layout, "setBackgroundColor", color);
        String title = WidgetUtils.getTabTitle(tabType, tabName);
        remoteViews.setTextViewText(R.id.title_text_view, title);

        { // Configuration action.
            Intent controlIntent = new Intent(contextThemeWrapper, NoteListAppWidgetProvider.class);
            controlIntent.setAction("com.melsavo.wenote.widget.NoteListAppWidgetProvider.CONTROL_ACTION");
            controlIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Putting the intent's own URI in its data makes intents differ per widget, since
            // filterEquals ignores extras. Without it, the shared request code 0 with
            // FLAG_UPDATE_CURRENT would collapse every widget's pending intent into one.
            controlIntent.setData(Uri.parse(controlIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent controlPendingIntent = PendingIntent.getBroadcast(contextThemeWrapper, 0,
                    controlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.title_text_view, controlPendingIntent);
        }

        // Calendar shows sort only. All, or Custom with the flag true, shows add and sort. A
        // Custom tab with the flag false (its tab no longer exists) shows neither.
        if (tabType == TabInfo.Type.Calendar)
        {
            remoteViews.setViewVisibility(R.id.add_image_button, View.GONE);
            remoteViews.setViewVisibility(R.id.sort_image_button, View.VISIBLE);
        }
        else if (tabType == TabInfo.Type.All || isCalendarTodayValid)
        {
            ObjectUtils.check(tabType == TabInfo.Type.All || tabType == TabInfo.Type.Custom);
            remoteViews.setViewVisibility(R.id.add_image_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.sort_image_button, View.VISIBLE);
        }
        else
        {
            ObjectUtils.check(tabType == TabInfo.Type.Custom);
            remoteViews.setViewVisibility(R.id.add_image_button, View.GONE);
            remoteViews.setViewVisibility(R.id.sort_image_button, View.GONE);
        }

        // A locked feature replaces the list with the shop panel and pushes early, so no list
        // adapter or note actions are bound.
        if (!BillingUtils.isFeatureUnlocked(Feature.NoteList))
        {
            remoteViews.setViewVisibility(android.R.id.list, View.GONE);
            remoteViews.setViewVisibility(R.id.empty_text_view, View.GONE);
            remoteViews.setViewVisibility(R.id.shop_linear_layout, View.VISIBLE);

            {
                // The shop intent carries no widget id or data, so every widget shares one pending
                // intent, which suits a shop that is the same for all.
                Intent controlIntent = new Intent(contextThemeWrapper, NoteListAppWidgetProvider.class);
                controlIntent.setAction("com.melsavo.wenote.widget.NoteListAppWidgetProvider.SHOP_ACTION");
                PendingIntent controlPendingIntent = PendingIntent.getBroadcast(contextThemeWrapper, 0,
                        controlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.shop_button, controlPendingIntent);
            }

            safeUpdateAppWidget(appWidgetManager, appWidgetId, remoteViews);
            return;
        }

        // Click actions are bound under the same branch conditions as the visibility rules above,
        // so only visible buttons get intents.
        if (tabType == TabInfo.Type.Calendar)
        {
            { // Sort action.
                Intent controlIntent = new Intent(contextThemeWrapper, NoteListAppWidgetProvider.class);
                controlIntent.setAction("com.melsavo.wenote.widget.NoteListAppWidgetProvider.SORT_ACTION");
                controlIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                controlIntent.setData(Uri.parse(controlIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent controlPendingIntent = PendingIntent.getBroadcast(contextThemeWrapper, 0,
                        controlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.sort_image_button, controlPendingIntent);
            }
        }
        else if (tabType == TabInfo.Type.All || isCalendarTodayValid)
        {
            ObjectUtils.check(tabType == TabInfo.Type.All || tabType == TabInfo.Type.Custom);

            { // Add note action.
                Intent controlIntent = new Intent(contextThemeWrapper, NoteListAppWidgetProvider.class);
                controlIntent.setAction("com.melsavo.wenote.widget.NoteListAppWidgetProvider.ADD_ACTION");
                // A null label for All and the tab name for Custom; startQuickAdd forwards it to
                // the quick-add activity.
                controlIntent.putExtra("INTENT_EXTRA_LABEL", tabType == TabInfo.Type.All
                        ? null
                        : config.getName());

                controlIntent.setData(Uri.parse(controlIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent controlPendingIntent = PendingIntent.getBroadcast(contextThemeWrapper, 0,
                        controlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.add_image_button, controlPendingIntent);
            }

            { // Sort action.
                Intent controlIntent = new Intent(contextThemeWrapper, NoteListAppWidgetProvider.class);
                controlIntent.setAction("com.melsavo.wenote.widget.NoteListAppWidgetProvider.SORT_ACTION");
                controlIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                controlIntent.setData(Uri.parse(controlIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent controlPendingIntent = PendingIntent.getBroadcast(contextThemeWrapper, 0,
                        controlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.sort_image_button, controlPendingIntent);
            }
        }
        else
        {
            ObjectUtils.check(tabType == TabInfo.Type.Custom);
        }

        // A count of 0 or less, including the -1 produced for a missing config, shows the empty
        // message instead of the list.
        if (noteCount <= 0)
        {
            remoteViews.setViewVisibility(android.R.id.list, View.GONE);
            remoteViews.setViewVisibility(R.id.empty_text_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.shop_linear_layout, View.GONE);

            // When the configured alpha is opaque, the theme color is used as is. Otherwise, the
            // widget alpha replaces the alpha channel only if ThemeUtils.isOpaque reports the
            // theme color opaque; any other color is used unchanged.
            int alpha = config.getAlpha();
            if (ThemeUtils.isOpaqueAlpha(alpha))
                remoteViews.setInt(R.id.empty_text_view, "setBackgroundColor", getRecyclerViewBackgroundColor(contextThemeWrapper));
            else
            {
                int recyclerViewBackgroundColor = getRecyclerViewBackgroundColor(
                        contextThemeWrapper);

                if (ThemeUtils.isOpaque(recyclerViewBackgroundColor))
                    recyclerViewBackgroundColor = ColorUtils.setAlphaComponent(
                            recyclerViewBackgroundColor, alpha);

                remoteViews.setInt(R.id.empty_text_view, "setBackgroundColor", recyclerViewBackgroundColor);
            }

            // The empty text names the same tab title shown in the header.
            remoteViews.setTextViewText(R.id.empty_text_view, WeNoteApplication.getInstance()
                    .getString(R.string.no_note_found_template, title));
            safeUpdateAppWidget(appWidgetManager, appWidgetId, remoteViews);
            return;
        }

        remoteViews.setViewVisibility(android.R.id.list, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.empty_text_view, View.GONE);
        remoteViews.setViewVisibility(R.id.shop_linear_layout, View.GONE);

        { // Remote Adapter.
            // Carries the widget id so the list service serves this widget's notes. The data URI
            // keeps each widget's service intent distinct.
            Intent intent = new Intent(contextThemeWrapper, NoteListAppWidgetRemoteViewsService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Before API 14, only the overload that also takes the widget id is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                remoteViews.setRemoteAdapter(android.R.id.list, intent);
            else
                remoteViews.setRemoteAdapter(appWidgetId, android.R.id.list, intent);
        }

        {
            // Applies the same alpha rule to the list background as to the empty message.
            int alpha = config.getAlpha();
            if (ThemeUtils.isOpaqueAlpha(alpha))
                remoteViews.setInt(android.R.id.list, "setBackgroundColor", getRecyclerViewBackgroundColor(contextThemeWrapper));
            else
            {
                int recyclerViewBackgroundColor = getRecyclerViewBackgroundColor(
                        contextThemeWrapper);

                if (ThemeUtils.isOpaque(recyclerViewBackgroundColor))
                    recyclerViewBackgroundColor = ColorUtils.setAlphaComponent(
                            recyclerViewBackgroundColor, alpha);

                remoteViews.setInt(android.R.id.list, "setBackgroundColor", recyclerViewBackgroundColor);
            }
        }

        {
            // Row clicks go to the activity in this template, combined with any fill-in intent
            // each list row sets.
            Intent clickIntent = new Intent(contextThemeWrapper, NewNoteChecklistLauncherFragmentActivity.class);
            clickIntent.addFlags(WidgetUtils.getLaunchIntentFlags());
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent clickPendingIntent = PendingIntent.getActivity(contextThemeWrapper, 0,
                    clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(android.R.id.list, clickPendingIntent);
        }

        safeUpdateAppWidget(appWidgetManager, appWidgetId, remoteViews);
        // Pushing the views alone does not reload the list; this makes the remote adapter fetch
        // fresh rows.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, android.R.id.list);
    }

    /**
     * Opens quick add with the label from the widget's add intent, or null for the All tab.
     */
    private void startQuickAdd(Context context, Intent intent)
    {
        String label = intent.getStringExtra("INTENT_EXTRA_LABEL");
        Intent newIntent = new Intent(context, QuickAddLauncherFragmentActivity.class);
        newIntent.putExtra("INTENT_EXTRA_LABEL", label);
        newIntent.setFlags(WidgetUtils.getLaunchIntentFlags());
        context.startActivity(newIntent);
    }

    /**
     * Returns the theme's recyclerViewBackground attribute as a raw color value, not a resource
     * id.
     */
    private static int getRecyclerViewBackgroundColor(Context context)
    {
        Context contextThemeWrapper;
        {
            int resId = ThemeUtils.getCurrentThemeStyle(ThemeType.Main);
            contextThemeWrapper = new ContextThemeWrapper(context, resId);
        }

        TypedValue typedValue = new TypedValue();
        contextThemeWrapper.getTheme().resolveAttribute(R.attr.recyclerViewBackground, typedValue, true);
        return typedValue.data;
    }

    /**
     * Combines the stored config with a note count and a tab-exists flag. Each is a switchMap on
     * the config, so a config change switches what it counts. Each mediator source removes itself
     * after its first value and publishes only if the other already has one. For example, if the
     * count arrives while the flag is still null, nothing is published; when the flag then
     * arrives, one WidgetState holds both.
     */
    private static MediatorLiveData<NoteListAppWidgetProvider.WidgetState> observeWidgetState(int appWidgetId)
    {
        LiveData<NoteListConfig> configLiveData = NoteListConfigRepository.INSTANCE.getNoteListConfigLiveData(appWidgetId);

        LiveData<Integer> noteCountLiveData = Transformations.switchMap(configLiveData, config ->
        {
            if (config == null)
            {
                MutableLiveData<Integer> liveData = new MutableLiveData<>();
                // -1 marks a missing config; buildWidgetViews returns early on a null config
                // anyway.
                liveData.setValue(-1);
                return liveData;
            }

            final TabInfo.Type type = config.getType();
            final String name = config.getName();

            if (type == TabInfo.Type.All)
                return NoteRepository.INSTANCE.getAllNoteCountLiveData();

            if (type == TabInfo.Type.Calendar)
            {
                // The calendar count is tied to the time at which the config is mapped.
                long now = System.currentTimeMillis();
                return NoteRepository.INSTANCE.getCalendarNoteCountLiveData(now);
            }

            ObjectUtils.check(type == TabInfo.Type.Custom);
            ObjectUtils.check(!ObjectUtils.isNullOrEmpty(name));
            return NoteRepository.INSTANCE.getNoteCountLiveData(config.getName());
        });

        // Despite the variable's name, the flag is true only for a Custom tab whose tab still
        // exists; All, Calendar and a missing config all give false.
        LiveData<Boolean> calendarTabExistsLiveData = Transformations.switchMap(configLiveData, config ->
        {
            if (config == null)
            {
                MutableLiveData<Boolean> liveData = new MutableLiveData<>();
                liveData.setValue(false);
                return liveData;
            }

            final TabInfo.Type type = config.getType();
            final String name = config.getName();

            if (type == TabInfo.Type.All)
            {
                MutableLiveData<Boolean> liveData = new MutableLiveData<>();
                liveData.setValue(false);
                return liveData;
            }

            if (type == TabInfo.Type.Calendar)
            {
                MutableLiveData<Boolean> liveData = new MutableLiveData<>();
                liveData.setValue(false);
                return liveData;
            }

            boolean isCustom = type == TabInfo.Type.Custom;
            ObjectUtils.check(isCustom);
            ObjectUtils.check(!ObjectUtils.isNullOrEmpty(name));
            return TabInfoRepository.INSTANCE.getTabExistsLiveData(name);
        });

        MediatorLiveData<NoteListAppWidgetProvider.WidgetState> widgetStateMediatorLiveData =
                new MediatorLiveData<>();

        widgetStateMediatorLiveData.addSource(noteCountLiveData, count ->
        {
            widgetStateMediatorLiveData.removeSource(noteCountLiveData);
            NoteListConfig config = configLiveData.getValue();
            Boolean flag = calendarTabExistsLiveData.getValue();
            if (flag != null)
                widgetStateMediatorLiveData.setValue(WidgetState.of(config, count, flag));
        });

        widgetStateMediatorLiveData.addSource(calendarTabExistsLiveData, flag ->
        {
            widgetStateMediatorLiveData.removeSource(calendarTabExistsLiveData);
            NoteListConfig config = configLiveData.getValue();
            Integer count = noteCountLiveData.getValue();
            if (count != null)
                widgetStateMediatorLiveData.setValue(WidgetState.of(config, count, flag));
        });

        return widgetStateMediatorLiveData;
    }

    /**
     * A title tap opens the configure activity with the widget's stored config. That activity
     * checks that the config's id matches the widget id.
     */
    private void handleControlAction(Context context, Intent intent)
    {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        LiveData<NoteListConfig> configLive = NoteListConfigRepository.INSTANCE.getNoteListConfigLiveData(appWidgetId);
        ObjectUtils.observeOnce(configLive, AppLifecycleOwner.INSTANCE, config ->
        {
            if (config == null)
                return;

            ObjectUtils.check(appWidgetId == config.getAppWidgetId());

            Intent newIntent = new Intent(context, NoteListAppWidgetConfigureFragmentActivity.class);
            newIntent.setFlags(WidgetUtils.getLaunchIntentFlags());
            newIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            newIntent.putExtra("INTENT_EXTRA_NOTE_LIST_CONFIG", config);
            context.startActivity(newIntent);
        });
    }

    /**
     * Redraws every widget of this provider. super.onReceive then also passes the broadcast on to
     * onAppWidgetOptionsChanged.
     */
    private void handleOptionsChanged(Context context, Intent intent)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, NoteListAppWidgetProvider.class.getName());
        int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);
        onUpdate(context, appWidgetManager, ids);
    }

    private void startShop(Context context, Intent intent)
    {
        Intent newIntent = new Intent(context, ShopLauncherFragmentActivity.class);
        newIntent.putExtra("INTENT_EXTRA_SHOP", (Parcelable) Shop.NoteList);
        newIntent.setFlags(WidgetUtils.getLaunchIntentFlags());
        context.startActivity(newIntent);
    }

    /**
     * Opens the sort picker with the widget id and its current sort, read from the stored config.
     */
    private void startSort(Context context, Intent intent)
    {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        LiveData<NoteListConfig> configLive = NoteListConfigRepository.INSTANCE.getNoteListConfigLiveData(appWidgetId);
        ObjectUtils.observeOnce(configLive, AppLifecycleOwner.INSTANCE, config ->
        {
            if (config == null)
                return;

            ObjectUtils.check(appWidgetId == config.getAppWidgetId());

            Intent newIntent = new Intent(context, SortLauncherFragmentActivity.class);
            newIntent.setFlags(WidgetUtils.getLaunchIntentFlags());
            newIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            newIntent.putExtra("INTENT_EXTRA_SELECTED_SORT_INFO", (Parcelable) config.getSortInfo());
            context.startActivity(newIntent);
        });
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions)
    {
        // Only the header visibility is pushed here; the full build happens in onUpdate.
        updateWidgetSize(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        // Stored configs are removed per widget, so a later widget given the same id cannot
        // inherit an old config.
        for (int appWidgetId : appWidgetIds)
            NoteListConfigRepository.INSTANCE.delete(appWidgetId);

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if (action.equals("com.melsavo.wenote.widget.NoteListAppWidgetProvider.CONTROL_ACTION"))
            handleControlAction(context, intent);
        else if (action.equals("com.melsavo.wenote.widget.NoteListAppWidgetProvider.ADD_ACTION"))
            startQuickAdd(context, intent);
        else if (action.equals("com.melsavo.wenote.widget.NoteListAppWidgetProvider.SORT_ACTION"))
            startSort(context, intent);
        else if (action.equals("com.melsavo.wenote.widget.NoteListAppWidgetProvider.SHOP_ACTION"))
            startShop(context, intent);
        else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED))
            handleOptionsChanged(context, intent);

        // The base class handles the standard widget broadcasts (update, delete, options); the
        // custom actions above pass through it without effect.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds)
    {
        // The size-based header is pushed first, then the full view build, which the LiveData
        // result may deliver later.
        for (int appWidgetId : appWidgetIds)
        {
            updateWidgetSize(context,
                    appWidgetManager,
                    appWidgetId,
                    null);

            updateWidget(context, appWidgetManager, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Holds one snapshot of the combined state for a single build; flag is the tab-exists value
     * from observeWidgetState.
     */
    private static class WidgetState
    {
        public final NoteListConfig config;
        public final int noteCount;
        public final boolean flag;

        private WidgetState(NoteListConfig config, int noteCount, boolean flag)
        {
            this.config = config;
            this.noteCount = noteCount;
            this.flag = flag;
        }

        public static WidgetState of(NoteListConfig config, int noteCount, boolean flag)
        {
            return new WidgetState(config, noteCount, flag);
        }
    }
}
