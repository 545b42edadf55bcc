/*
 * Static helpers for the home-screen widgets: a daily alarm just after local midnight, tab titles
 * and tab order, removal of stored widget configurations, and update broadcasts to each widget
 * provider. The two cleanupUnused methods read the live widget ids synchronously, then observe a
 * repository LiveData once under the process lifecycle and delete each config whose widget id is
 * not among them. removeOrphanedStickyNoteConfigs instead deletes sticky configs whose note no
 * longer exists. installMidnightRefresher and cancelMidnightRefresher build the same broadcast
 * PendingIntent (request code 0, same receiver), so a cancel matches the alarm that was installed.
 */
package com.melsavo.wenote.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.StickyNoteConfig;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.reminder.TimeZones;
import com.melsavo.wenote.repository.StickyNoteConfigRepository;
import com.melsavo.wenote.repository.NoteListConfigRepository;
import com.melsavo.wenote.repository.NoteRepository;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.Instant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WidgetUtils
{
    /**
     * Converts the instant to a local date in the system zone, takes the start of that day and
     * adds one day. An instant at 23:30 local time yields 00:00 of the next day, and an instant at
     * exactly 00:00 yields 00:00 a full day later. atStartOfDay(zoneId) gives the earliest valid
     * time of that date, which covers zones where midnight is skipped.
     */
    public static ZonedDateTime tomorrowLocalDate(long epochMillis)
    {
        ZoneId zoneId = TimeZones.systemZone();
        return Instant.ofEpochMilli(epochMillis).atZone(zoneId).toLocalDate().atStartOfDay(zoneId).plusDays(1L);
    }

    /**
     * All and Calendar return localized strings and ignore customName. Settings calls
     * ObjectUtils.check(false) and, if that returns, falls through to customName like every other
     * type.
     */
    static String getTabTitle(TabInfo.Type type, String customName)
    {
        if (type == TabInfo.Type.All)
        {
            return WeNoteApplication.getInstance().getString(R.string.all);
        }
        else if (type == TabInfo.Type.Calendar)
        {
            return WeNoteApplication.getInstance().getString(R.string.reminder);
        }
        else if (type == TabInfo.Type.Settings)
        {
            ObjectUtils.check(false);
        }
        return customName;
    }

    /**
     * Works on a copy, so the caller's list is not changed. The sort moves All and Calendar tabs
     * to the front, and Collections.sort is stable, so the remaining tabs keep their relative
     * order. A backward pass then drops Settings tabs and repeated Custom names.
     */
    static List<TabInfo> sortAndDedupeTabs(List<TabInfo> serializedTabs)
    {
        List<TabInfo> sortedTabs = new ArrayList<>(serializedTabs);
        Collections.sort(sortedTabs, (TabInfo left, TabInfo right) ->
        {
            if (left.getType() == TabInfo.Type.All)
            {
                return -1;
            }
            else if (right.getType() == TabInfo.Type.All)
            {
                return 1;
            }
            else if (left.getType() == TabInfo.Type.Calendar)
            {
                return -1;
            }
            else if (right.getType() == TabInfo.Type.Calendar)
            {
                return 1;
            }

            return 0;
        });

        Set<String> labelNames = new HashSet<>();
        // Walking from the end means removing index k does not shift the indices still to be
        // visited. For duplicate names, the occurrence with the highest index is seen first and
        // kept. For example, Custom "A" at indices 2 and 5 keeps index 5 and removes index 2.
        for (int k = sortedTabs.size() - 1; k >= 0; --k)
        {
            TabInfo tabInfo = sortedTabs.get(k);
            if (tabInfo.getType() == TabInfo.Type.Settings)
            {
                sortedTabs.remove(k);
                continue;
            }

            // Only Custom tabs are checked for duplicate names; repeated All or Calendar tabs
            // remain.
            if (tabInfo.getType() != TabInfo.Type.Custom)
            {
                continue;
            }

            String labelName = tabInfo.getName();
            if (labelNames.contains(labelName))
            {
                sortedTabs.remove(k);
                continue;
            }

            labelNames.add(labelName);
        }

        return sortedTabs;
    }

    /**
     * Deletes NoteListConfig rows whose widget id is no longer registered with AppWidgetManager
     * for NoteListAppWidgetProvider.
     */
    public static void cleanupUnusedNoteListConfigs()
    {
        WeNoteApplication application = WeNoteApplication.getInstance();

        ComponentName thisWidget = new ComponentName(application, NoteListAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(application);

        int[] appWidgetIds = null;
        try
        {
            // If the id lookup throws, the method logs and returns without deleting anything, so
            // configs are not removed when the live ids are unknown.
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        }
        catch (RuntimeException e)
        {
            Log.e("Utils", "", e);
            ObjectUtils.logEvent("Utils", "cleanupUnusedNoteListConfigsBasedOnAppWidgetIdAsync", "fatal");
            return;
        }

        Set<Integer> usedWidgetIds = new HashSet<>();
        for (int id : appWidgetIds)
        {
            usedWidgetIds.add(id);
        }

        LiveData<List<NoteListConfig>> lv = NoteListConfigRepository.INSTANCE.getConfigsLive();
        LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();
        // Observed under ProcessLifecycleOwner, so delivery does not depend on any activity being
        // alive.
        lv.observe(lifecycleOwner, new Observer<List<NoteListConfig>>()
        {
            @Override
            public void onChanged(List<NoteListConfig> configs)
            {
                // The observer removes itself on the first delivery, so the cleanup runs once per
                // call and the deletes below do not trigger it again.
                lv.removeObservers(lifecycleOwner);

                for (NoteListConfig config : configs)
                {
                    int appWidghtId = config.getAppWidgetId();
                    if (usedWidgetIds.contains(appWidghtId) == false)
                    {
                        NoteListConfigRepository.INSTANCE.deleteConfigByWidgetId(appWidghtId);
                    }
                }
            }
        });
    }

    public static void updateNoteListAppWidget(int appWidgetId)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WeNoteApplication.getInstance());
        NoteListAppWidgetProvider.updateWidget(WeNoteApplication.getInstance(), appWidgetManager, appWidgetId);
    }

    /**
     * Same pattern as cleanupUnusedNoteListConfigs, applied to StickyNoteConfig rows and
     * StickyNoteAppWidgetProvider ids.
     */
    public static void cleanupUnusedStickyNoteConfigs()
    {
        WeNoteApplication application = WeNoteApplication.getInstance();

        ComponentName thisWidget = new ComponentName(application, StickyNoteAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(application);

        int[] appWidgetIds = null;
        try
        {
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        }
        catch (RuntimeException e)
        {
            Log.e("Utils", "", e);
            ObjectUtils.logEvent("Utils", "cleanupUnusedStickyNoteConfigsBasedOnAppWidgetIdAsync", "fatal");
            return;
        }

        Set<Integer> usedWidgetIds = new HashSet<>();
        for (int id : appWidgetIds)
        {
            usedWidgetIds.add(id);
        }

        LiveData<List<StickyNoteConfig>> lv = StickyNoteConfigRepository.INSTANCE.observeAllConfigs();
        LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();
        lv.observe(lifecycleOwner, new Observer<List<StickyNoteConfig>>()
        {
            @Override
            public void onChanged(List<StickyNoteConfig> configs)
            {
                lv.removeObservers(lifecycleOwner);

                for (StickyNoteConfig config : configs)
                {
                    int appWidgetId = config.getAppWidgetId();
                    if (usedWidgetIds.contains(appWidgetId) == false)
                    {
                        StickyNoteConfigRepository.INSTANCE.deleteConfigByWidgetId(appWidgetId);
                    }
                }
            }
        });
    }

    public static void updateStickyNoteAppWidget(int appWidgetId)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WeNoteApplication.getInstance());
        StickyNoteAppWidgetProvider.updateWidget(WeNoteApplication.getInstance(), appWidgetManager, appWidgetId);
    }

    /**
     * Reads all configs directly instead of through LiveData, and deletes by widget id each config
     * whose plain note id no longer exists in NoteRepository.
     */
    public static void removeOrphanedStickyNoteConfigs()
    {
        List<StickyNoteConfig> configs = StickyNoteConfigRepository.INSTANCE.getAllConfigs();
        for (StickyNoteConfig config : configs)
        {
            if (!NoteRepository.INSTANCE.noteExists(config.getPlainNoteId()))
            {
                StickyNoteConfigRepository.INSTANCE.deleteConfigByWidgetId(config.getAppWidgetId());
            }
        }
    }

    public static int getLaunchIntentFlags()
    {
        return 872448000;
    }

    public static void installMidnightRefresher()
    {
        ContextWrapper context = WeNoteApplication.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NoteListAppWidgetsRefresherBroadcastReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same receiver and
        // request code, so calling this again reschedules the alarm rather than adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        ZonedDateTime tomorrow = tomorrowLocalDate(System.currentTimeMillis());
        long startMillis = ReminderUtils.toEpochMillis(tomorrow);
        // The first trigger is one minute after the next local midnight. If the next midnight is M
        // milliseconds, the alarm starts at M + 60,000 and repeats every 86,400,000 ms (24 hours).
        long oneMinuteAfterMidnight = startMillis + 60 * 1000;
        try
        {
            // An inexact repeating alarm can be delivered later than the set time. A
            // SecurityException is logged and leaves no alarm installed.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, oneMinuteAfterMidnight, 24 * 60 * 60 * 1000, pendingIntent);
            ObjectUtils.logEvent("installMidnightNoteListAppWidgetsRefresher", "success", null);
        }
        catch (SecurityException e)
        {
            Log.e("Utils", "", e);
            ObjectUtils.logEvent("installMidnightNoteListAppWidgetsRefresher", "fatal", e.getMessage());
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE carrying every current id of this provider, so the provider
     * can refresh each of its widgets.
     */
    public static void sendNoteListAppWidgetUpdate()
    {
        ContextWrapper context = WeNoteApplication.getInstance();
        Intent intent = new Intent(context, NoteListAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, NoteListAppWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        context.sendBroadcast(intent);
    }

    /**
     * Same broadcast as sendNoteListAppWidgetUpdate, aimed at QuickAddAppWidgetProvider and its
     * ids.
     */
    public static void sendQuickAddAppWidgetUpdate()
    {
        ContextWrapper context = WeNoteApplication.getInstance();
        Intent intent = new Intent(context, QuickAddAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, QuickAddAppWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        context.sendBroadcast(intent);
    }

    /**
     * Same broadcast as sendNoteListAppWidgetUpdate, aimed at StickyNoteAppWidgetProvider and its
     * ids.
     */
    public static void sendStickyNoteAppWidgetUpdate()
    {
        ContextWrapper context = WeNoteApplication.getInstance();
        Intent intent = new Intent(context, StickyNoteAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, StickyNoteAppWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        context.sendBroadcast(intent);
    }

    public static void cancelMidnightRefresher()
    {
        ContextWrapper context = WeNoteApplication.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NoteListAppWidgetsRefresherBroadcastReceiver.class);
        // AlarmManager.cancel matches alarms by an equal intent, so this must build the intent
        // exactly as installMidnightRefresher does.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
}
