/*
 * Drives a home-screen widget of quick-add buttons. onUpdate() rebuilds each widget by first
 * choosing which views are visible from its minimum width. It then pushes a themed layout whose
 * buttons each carry a broadcast PendingIntent aimed back at this provider. onReceive() matches
 * those custom actions and starts the matching activity, often with a freshly built note or a null
 * label. For an options-changed broadcast it reruns onUpdate() for every instance before
 * super.onReceive() dispatches the broadcast to onAppWidgetOptionsChanged(). Each update sends a
 * complete RemoteViews, and a failing update is logged rather than thrown.
 */
package com.melsavo.wenote.widget;

import androidx.appcompat.view.ContextThemeWrapper;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.ui.ThemeUtils;

public class QuickAddAppWidgetProvider extends AppWidgetProvider
{
    public QuickAddAppWidgetProvider()
    {
    }

    /**
     * Converts a widget size in dp to a cell count with integer division; for example, on API 14
     * and above a minimum width of 180 gives (180 + 30) / 70 = 3, while 110 gives 140 / 70 = 2.
     */
    private int getCellsForSize(int size)
    {
        if (Build.VERSION.SDK_INT < 14)
        {
            return (size + 2) / 74;
        }

        return (size + 30) / 70;
    }

    /**
     * Catches every Throwable from updateAppWidget and only logs it, so one failing widget does
     * not stop onUpdate() from updating the remaining ids.
     */
    private static void updateWidget(
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            RemoteViews remoteViews)
    {
        try
        {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Throwable t)
        {
            Log.e("QuickAddAppWidgetProvider", "", t);
        }
    }

    /**
     * Opens the quick-add chooser with an explicitly null label extra.
     */
    private void launchQuickAddDialog(Context context)
    {
        Intent intent = new Intent(context, QuickAddLauncherFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_LABEL", (String) null);
        intent.setFlags(WidgetUtils.getLaunchIntentFlags());
        context.startActivity(intent);
    }

    /**
     * Builds the widget from the layout that the current Main theme names and tints the title area
     * with the theme's colorPrimary. It wires seven click targets, each to a broadcast whose
     * action onReceive() recognises.
     */
    private void updateWidgetViews(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId)
    {
        // Theme attributes are resolved through a wrapper carrying ThemeUtils' current Main style,
        // since the receiver's context carries no such theme.
        Context themedContext = new ContextThemeWrapper(context, ThemeUtils.getCurrentThemeStyle(ThemeType.Main));

        TypedValue typedValue = new TypedValue();
        themedContext.getTheme().resolveAttribute(
                R.attr.colorPrimary,
                typedValue,
                true);
        // With resolveRefs true, data holds the final color value rather than a reference.
        int titleBackgroundColor = typedValue.data;

        int backgroundResourceId = getBackgroundResourceId(themedContext);
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), backgroundResourceId);

        remoteViews.setInt(
                R.id.relative_layout,
                "setBackgroundColor",
                titleBackgroundColor);

        {
            Intent intent = new Intent(
                    themedContext,
                    QuickAddAppWidgetProvider.class);
            intent.setAction("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.NEW_NOTE_ACTION");
            // All seven PendingIntents use request code 0; they remain separate because their
            // actions differ, and PendingIntent matching compares actions. FLAG_UPDATE_CURRENT
            // refreshes an existing match's extras instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(themedContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.add_note_image_button, pendingIntent);
        }

        {
            Intent intent = new Intent(
                    themedContext,
                    QuickAddAppWidgetProvider.class);
            intent.setAction("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.NEW_CHECKLIST_ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(themedContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.add_checklist_image_button, pendingIntent);
        }

        {
            Intent intent = new Intent(
                    themedContext,
                    QuickAddAppWidgetProvider.class);
            intent.setAction("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.TAKE_PHOTO_ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(themedContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.camera_image_button, pendingIntent);
        }

        {
            Intent intent = new Intent(
                    themedContext,
                    QuickAddAppWidgetProvider.class);
            intent.setAction("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.DRAWING_ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(themedContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.drawing_image_button, pendingIntent);
        }

        {
            Intent intent = new Intent(
                    themedContext,
                    QuickAddAppWidgetProvider.class);
            intent.setAction("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.RECORDING_ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(themedContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.recording_image_button, pendingIntent);
        }

        {
            Intent intent = new Intent(
                    themedContext,
                    QuickAddAppWidgetProvider.class);
            intent.setAction("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.ADD_ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(themedContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.add_image_button, pendingIntent);
        }

        {
            Intent intent = new Intent(
                    themedContext,
                    QuickAddAppWidgetProvider.class);
            intent.setAction("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.LAUNCH_ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(themedContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.title_text_view, pendingIntent);
        }

        updateWidget(
                appWidgetManager,
                appWidgetId,
                remoteViews);
    }

    /**
     * Shows the five action buttons when the widget is at least 3 cells wide, and otherwise only
     * the title and the single add button that opens the chooser. Below API 16 it does nothing, as
     * widget options are not available there.
     */
    @SuppressLint("NewApi")
    private void updateWidgetLayout(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle widgetSizeParams)
    {
        if (Build.VERSION.SDK_INT < 16)
        {
            return;
        }

        int minWidgetWidth;
        // A null Bundle, passed from onUpdate(), means the current options are read from the
        // manager; onAppWidgetOptionsChanged() passes the new ones directly.
        if (widgetSizeParams == null)
        {
            Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
            minWidgetWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        } else
        {
            minWidgetWidth = widgetSizeParams.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        }

        int nWidth = getCellsForSize(minWidgetWidth);
        int backgroundResourceId = getBackgroundResourceId(context);
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), backgroundResourceId);

        if (nWidth >= 3)
        {
            remoteViews.setViewVisibility(R.id.add_note_image_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.add_checklist_image_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.camera_image_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.drawing_image_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.recording_image_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.title_text_view, View.GONE);
            remoteViews.setViewVisibility(R.id.add_image_button, View.GONE);
        } else
        {
            remoteViews.setViewVisibility(R.id.add_note_image_button, View.GONE);
            remoteViews.setViewVisibility(R.id.add_checklist_image_button, View.GONE);
            remoteViews.setViewVisibility(R.id.camera_image_button, View.GONE);
            remoteViews.setViewVisibility(R.id.drawing_image_button, View.GONE);
            remoteViews.setViewVisibility(R.id.recording_image_button, View.GONE);
            remoteViews.setViewVisibility(R.id.title_text_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.add_image_button, View.VISIBLE);
        }

        updateWidget(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Handles the options-changed broadcast by rerunning onUpdate() across every instance of this
     * provider, not only the one whose size changed.
     */
    private void onWidgetOptionsIntent(Context context, Intent intent)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName componentName = new ComponentName(context, QuickAddAppWidgetProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The drawing, recording and photo launchers take only the label extra and leave creating the
     * note to the activity they start.
     */
    public static void launchDrawing(Context context, String label)
    {
        Intent intent = new Intent(context, DrawingLauncherFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_LABEL", label);
        intent.setFlags(WidgetUtils.getLaunchIntentFlags());
        context.startActivity(intent);
    }

    /**
     * Resolves the theme attribute quickAddWidget to the resource it references, and that id is
     * used as the RemoteViews layout. It wraps the passed context itself, so callers may pass an
     * unthemed one.
     */
    private int getBackgroundResourceId(Context context)
    {
        Context themedContext = new ContextThemeWrapper(context, ThemeUtils.getCurrentThemeStyle(ThemeType.Main));

        TypedValue typedValue = new TypedValue();
        themedContext.getTheme().resolveAttribute(
                R.attr.quickAddWidget,
                typedValue,
                true);
        int resourceId = typedValue.resourceId;
        return resourceId;
    }

    /**
     * Builds a checklist note with the given label, the selected color index and custom color, and
     * the current time as its created timestamp. It clears any reminder and opens the new-note
     * screen with the note; launchNewNote() differs only in creating a Text note.
     */
    public static void launchNewChecklist(Context context, String label)
    {
        Intent intent = new Intent(context, NewNoteChecklistLauncherFragmentActivity.class);

        Note note = new Note();

        PlainNote plainNote = note.getPlainNote();
        plainNote.setLabel(label);
        plainNote.setType(PlainNote.Type.Checklist);
        plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
        plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
        plainNote.setCreatedTimestamp(System.currentTimeMillis());

        ReminderUtils.clearReminder(note);

        intent.setFlags(WidgetUtils.getLaunchIntentFlags());
        intent.putExtra("INTENT_EXTRA_NOTE", note);

        context.startActivity(intent);
    }

    /**
     * Opened by tapping the title, which is visible only in the compact layout.
     */
    private void launchMainActivity(Context context)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(WidgetUtils.getLaunchIntentFlags());
        context.startActivity(intent);
    }

    public static void launchNewNote(Context context, String label)
    {
        Intent intent = new Intent(context, NewNoteChecklistLauncherFragmentActivity.class);

        Note note = new Note();

        PlainNote plainNote = note.getPlainNote();
        plainNote.setLabel(label);
        plainNote.setType(PlainNote.Type.Text);
        plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
        plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
        plainNote.setCreatedTimestamp(System.currentTimeMillis());

        ReminderUtils.clearReminder(note);

        intent.setFlags(WidgetUtils.getLaunchIntentFlags());
        intent.putExtra("INTENT_EXTRA_NOTE", note);

        context.startActivity(intent);
    }

    /**
     * Passes the label to the recording launcher, which forwards all its extras to its fragment.
     */
    public static void launchRecording(Context context, String label)
    {
        Intent intent = new Intent(context, RecordingLauncherFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_LABEL", label);
        intent.setFlags(WidgetUtils.getLaunchIntentFlags());
        context.startActivity(intent);
    }

    public static void launchTakePhoto(Context context, String label)
    {
        Intent intent = new Intent(context, TakePhotoLauncherFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_LABEL", label);
        intent.setFlags(WidgetUtils.getLaunchIntentFlags());
        context.startActivity(intent);
    }

    /**
     * Called by super.onReceive() when the host reports new options; only the visibility step runs
     * here, not updateWidgetViews().
     */
    @Override
    public void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions)
    {
        updateWidgetLayout(context, appWidgetManager, appWidgetId, newOptions);
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Compares the action against each custom action in turn, and clicks from the widget
        // always pass a null label. An action matching none of them falls through to
        // super.onReceive(), which dispatches standard widget broadcasts such as updates and
        // option changes.
        String action = intent.getAction();
        if (action.equals("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.NEW_NOTE_ACTION"))
        {
            launchNewNote(context, null);
        } else if (action.equals("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.NEW_CHECKLIST_ACTION"))
        {
            launchNewChecklist(context, null);
        } else if (action.equals("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.TAKE_PHOTO_ACTION"))
        {
            launchTakePhoto(context, null);
        } else if (action.equals("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.DRAWING_ACTION"))
        {
            launchDrawing(context, null);
        } else if (action.equals("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.RECORDING_ACTION"))
        {
            launchRecording(context, null);
        } else if (action.equals("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.ADD_ACTION"))
        {
            launchQuickAddDialog(context);
        } else if (action.equals("com.melsavo.wenote.widget.QuickAddAppWidgetProvider.LAUNCH_ACTION"))
        {
            launchMainActivity(context);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED))
        {
            onWidgetOptionsIntent(context, intent);
        }

        // Runs after the custom branches for every action, so an options-changed broadcast is
        // handled once above across all widgets and once more through onAppWidgetOptionsChanged().
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(
            Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds)
    {
        for (int i = 0; i < appWidgetIds.length; i++)
        {
            int appWidgetId = appWidgetIds[i];
            // Visibility is chosen first, then the themed views and click targets; each call sends
            // its own full RemoteViews to the manager.
            updateWidgetLayout(context, appWidgetManager, appWidgetId, null);
            updateWidgetViews(context, appWidgetManager, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
