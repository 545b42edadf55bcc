/*
 * Draws a sticky-note home screen widget and handles taps on it. For each widget id,
 * loadWidgetData combines the stored StickyNoteConfig with the note it points to into one
 * WidgetData, and buildWidgetViews turns that into RemoteViews: background colors with the
 * configured alpha, the plain or the title-bar layout, title, body, lock icon and attachment
 * collage. Taps come back to onReceive as broadcasts. The launch action opens the note, the
 * control action reopens the configure activity with the current config, and an options change
 * redraws every widget of this provider. Deleting widgets deletes their stored configs.
 */
package com.melsavo.wenote.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.CollageView;
import com.melsavo.wenote.font.FontType;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.StickyNoteConfig;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.repository.StickyNoteConfigRepository;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.List;

public class StickyNoteAppWidgetProvider extends AppWidgetProvider {

    /**
     * Pairs a config with its note so a single callback gets both; either may be null.
     */
    private static class WidgetData {

        public final StickyNoteConfig config;
        public final Note note;

        private WidgetData(StickyNoteConfig config, Note note) {
            this.config = config;
            this.note = note;
        }

        public static WidgetData create(StickyNoteConfig config, Note note) {
            return new WidgetData(config, note);
        }
    }

    /**
     * Picks the layout by app font: SlabSerif gets one layout, and any other font must be NotoSans
     * and gets the other.
     */
    private static int getWidgetLayoutId() {

        FontType fontType = WeNoteOptions.INSTANCE.getFontType();
        if (fontType == FontType.SlabSerif) {
            return R.layout.sticky_note_widget_light;
        }

        ObjectUtils.check(fontType == FontType.NotoSans);
        return R.layout.sticky_note_widget_noto_sans_light;
    }

    /**
     * Chains two queries: switchMap follows the widget's config to the note whose id it holds, or
     * yields a null note when there is no config. The mediator takes the first note value, drops
     * its source, and posts that note paired with liveData1's current config. So each call reports
     * one snapshot, not later edits.
     */
    private static MediatorLiveData<WidgetData> loadWidgetData(int appWinddgetId) {

        LiveData<StickyNoteConfig> liveData1 =
                StickyNoteConfigRepository.INSTANCE.observeConfig(appWinddgetId);

        LiveData<Note> liveData2 = Transformations.switchMap(liveData1, stickyNoteConfig -> {

            if (stickyNoteConfig == null) {
                // A new LiveData posting null keeps the chain emitting, so a missing config still
                // reaches the mediator as a WidgetData with null fields.
                MutableLiveData<Note> noteWidthData = new MutableLiveData<>();
                noteWidthData.postValue((Note) null);
                return noteWidthData;
            }
            return NoteRepository.INSTANCE.getNoteById(stickyNoteConfig.getPlainNoteId());
        });

        MediatorLiveData<WidgetData> result = new MediatorLiveData<>();

        result.addSource(
                liveData2,
                new Observer<Note>() {

                    @Override
                    public void onChanged(Note note) {
                        // Removing the source on the first value stops later note edits from
                        // posting again through this result.
                        result.removeSource(liveData2);
                        result.postValue(WidgetData.create(liveData1.getValue(), note));
                    }
                }
        );

        return result;
    }

    /**
     * Any error from the widget manager is logged rather than thrown, so one failed update does
     * not break the rest of the broadcast handling.
     */
    private static void pushViews(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {

        try {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Throwable e) {
            Log.e(StickyNoteAppWidgetProvider.class.getSimpleName(), "", e);
        }
    }

    /**
     * Loads data for one widget and builds its views from the result. AppLifecycleOwner.INSTANCE
     * is the owner because a broadcast receiver has no lifecycle of its own.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        ObjectUtils.observeOnce(
            loadWidgetData(appWidgetId),
            AppLifecycleOwner.INSTANCE,
            data -> {
                buildWidgetViews(context, appWidgetManager, data.config, data.note);
            }
        );
    }

    /**
     * A null config means the widget has no stored settings, and nothing is drawn. A null note
     * still draws an empty yellow note. The widget id that gets updated is taken from config, not
     * from the caller.
     */
    private static void buildWidgetViews(Context context,
                                         AppWidgetManager appWidgetManager,
                                         StickyNoteConfig config,
                                         Note note) {

        if (config == null) {
            return;
        }

        // The themed context is used for the tap intents, the rich body text and the collage, so
        // they resolve resources against the main theme.
        ContextThemeWrapper themedContext =
            new ContextThemeWrapper(
                context,
                ThemeUtils.getCurrentThemeStyle(ThemeType.Main)
            );

        int appWidgetId = config.getAppWidgetId();
        boolean showTitleBar = config.isShowTitleBar();
        boolean showControlButton = config.isShowControlButton();
        boolean showAttachments = config.isShowAttachments();
        int alpha = config.getAlpha();

        boolean isChecklist = false;
        boolean isLocked = false;
        String title = null;
        String body = null;
        List<Attachment> attachments = null;
        PlainNote plainNote = null;
        int titleBarColor = 0;
        int noteColor = 0;

        PlainNote.Type noteType = PlainNote.Type.Text;

        if (note == null) {
            // Just use yellow.
            titleBarColor = ThemeUtils.getAppColor(R.color.yellowNoteSchemeColorLight);
            noteColor = ThemeUtils.getAppColor(R.color.yellowNoteColorLight);
        } else {
            plainNote = note.getPlainNote();
            isChecklist = plainNote.isChecked();
            isLocked = plainNote.isLocked();
            title = plainNote.getTitle();
            attachments = note.getAttachments();
            body = plainNote.getPlainBody();
            titleBarColor = plainNote.getWidgetTitleBarColor();
            noteColor = plainNote.getColor();
            noteType = plainNote.getType();
        }

        // Background colors get the configured alpha; text colors and icons use the original colors.
        int titleBarBackgroundColor = titleBarColor;
        // Alpha is applied only to opaque colors, so a color that already carries transparency
        // keeps it; with alpha 128, opaque 0xFFFFF59D becomes 0x80FFF59D.
        if (ThemeUtils.isOpaque(titleBarColor)) {
            titleBarBackgroundColor = ColorUtils.setAlphaComponent(titleBarColor, alpha);
        }

        int noteBackgroundColor = noteColor;
        if (ThemeUtils.isOpaque(noteColor)) {
            noteBackgroundColor = ColorUtils.setAlphaComponent(noteColor, alpha);
        }

        // The title sits on the title bar color when that bar is shown, otherwise on the note
        // color. When the note's isChecked is true, both texts use the secondary text color for
        // their background instead of the primary one.
        int baseColor = showTitleBar ? titleBarColor : noteColor;
        int primaryTextColor, secondaryTextColor;
        if (isChecklist) {
            primaryTextColor = ThemeUtils.getSecondaryTextColor(baseColor);
        } else {
            primaryTextColor = ThemeUtils.getPrimaryTextColor(baseColor);
        }

        if (isChecklist) {
            secondaryTextColor = ThemeUtils.getSecondaryTextColor(noteColor);
        } else {
            secondaryTextColor = ThemeUtils.getPrimaryTextColor(noteColor);
        }


        // The layout holds both the plain and the title-bar variant. One is made visible, and its
        // view ids are kept in the variables below for every later step.
        RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetLayoutId());

        // Decide whether to use 'layout_with_title_bar' layout or plain 'layout'.
        int linearLayoutId,
            lockedImageViewId,
            bodyTextViewId,
            titleTextViewId,
            collageViewId;
        if (!showTitleBar) {
            views.setViewVisibility(R.id.layout, View.VISIBLE);
            views.setViewVisibility(R.id.layout_with_title_bar, View.GONE);
            linearLayoutId = R.id.layout;
            titleTextViewId = R.id.title_text_view;
            bodyTextViewId = R.id.body_text_view;
            collageViewId = R.id.collage_view_linear_layout;
            lockedImageViewId = R.id.locked_image_view;

            views.setInt(R.id.layout, "setBackgroundColor", noteBackgroundColor);

            // setTextViewTextSize needs API 16, so older devices keep the sizes set in the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                views.setTextViewTextSize(
                    R.id.title_text_view,
                    TypedValue.COMPLEX_UNIT_SP,
                    ThemeUtils.getCurrentListTextSize()
                );
                views.setTextViewTextSize(
                    R.id.body_text_view,
                    TypedValue.COMPLEX_UNIT_SP,
                    ThemeUtils.getCurrentNoteTextSize()
                );
            }

            // A checked note gets a struck-through title, and its body is struck through too
            // unless the note is of Checklist type. setPaintFlags replaces every flag, so
            // ANTI_ALIAS_FLAG is included each time.
            if (isChecklist) {
                views.setInt(R.id.title_text_view, "setPaintFlags", (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
                if (noteType == PlainNote.Type.Checklist) {
                    views.setInt(R.id.body_text_view, "setPaintFlags", (Paint.ANTI_ALIAS_FLAG));
                } else {
                    views.setInt(R.id.body_text_view, "setPaintFlags", (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
                }
            } else {
                views.setInt(R.id.title_text_view, "setPaintFlags", (Paint.ANTI_ALIAS_FLAG));
                views.setInt(R.id.body_text_view, "setPaintFlags", (Paint.ANTI_ALIAS_FLAG));
            }

            views.setTextColor(R.id.title_text_view, primaryTextColor);
            views.setTextColor(R.id.body_text_view, secondaryTextColor);

        } else {
            views.setViewVisibility(R.id.layout, View.GONE);
            views.setViewVisibility(R.id.layout_with_title_bar, View.VISIBLE);
            linearLayoutId = R.id.layout_with_title_bar;
            titleTextViewId = R.id.title_text_view_tb;
            bodyTextViewId = R.id.body_text_view_tb;
            collageViewId = R.id.collage_view_linear_layout_tb;
            lockedImageViewId = R.id.locked_image_view_tb;

            views.setInt(R.id.title_relative_layout_tb, "setBackgroundColor", titleBarBackgroundColor);
            views.setInt(R.id.layout_with_title_bar, "setBackgroundColor", noteBackgroundColor);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                views.setTextViewTextSize(
                        R.id.title_text_view_tb,
                        TypedValue.COMPLEX_UNIT_SP,
                        ThemeUtils.getCurrentListTextSize()
                );
                views.setTextViewTextSize(
                        R.id.body_text_view_tb,
                        TypedValue.COMPLEX_UNIT_SP,
                        ThemeUtils.getCurrentNoteTextSize()
                );
            }

            // Same styling as the plain layout, applied to the title-bar variant's view ids.
            if (isChecklist) {
                views.setInt(R.id.title_text_view_tb, "setPaintFlags", (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
                if (noteType == PlainNote.Type.Checklist) {
                    views.setInt(R.id.body_text_view_tb, "setPaintFlags", (Paint.ANTI_ALIAS_FLAG));
                } else {
                    views.setInt(R.id.body_text_view_tb, "setPaintFlags", (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
                }
            } else {
                views.setInt(R.id.title_text_view_tb, "setPaintFlags", (Paint.ANTI_ALIAS_FLAG));
                views.setInt(R.id.body_text_view_tb, "setPaintFlags", (Paint.ANTI_ALIAS_FLAG));
            }

            views.setTextColor(R.id.title_text_view_tb, primaryTextColor);
            views.setTextColor(R.id.body_text_view_tb, secondaryTextColor);

            {
                // The control button exists only in the title-bar layout; it sends CONTROL_ACTION
                // for this widget id back to this provider. It is hidden when the config turns it
                // off.
                Intent intent = new Intent(themedContext, StickyNoteAppWidgetProvider.class);

                intent.setAction("com.melsavo.wenote.widget.StickyNoteAppWidgetProvider.CONTROL_ACTION");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                // Unique data keeps the PendingIntent of each widget apart.
                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                // Request code 0 is shared by every widget. The per-widget data URI above is what
                // stops FLAG_UPDATE_CURRENT from overwriting another widget's pending intent.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(
                                themedContext,
                                0,
                                intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                views.setImageViewResource(R.id.control_image_button_tb, ThemeUtils.getStickyWidgetButtonSelector(titleBarColor));
                views.setOnClickPendingIntent(R.id.control_image_button_tb, pendingIntent);
                views.setViewVisibility(R.id.control_image_button_tb, showControlButton ? View.VISIBLE : View.GONE);
            }
        }

        // With no note, title and body are hidden and no tap action is set, so only the background
        // colors and the control button are pushed.
        if (note == null) {
            views.setViewVisibility(titleTextViewId, View.GONE);
            views.setViewVisibility(bodyTextViewId, View.GONE);
            pushViews(appWidgetManager, appWidgetId, views);
            return;
        }

        {
            // A tap anywhere on the note layout sends LAUNCH_ACTION, made unique per widget in the
            // same way as the control intent.
            Intent intent = new Intent(themedContext, StickyNoteAppWidgetProvider.class);
            intent.setAction("com.melsavo.wenote.widget.StickyNoteAppWidgetProvider.LAUNCH_ACTION");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    themedContext,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(linearLayoutId, pendingIntent);
        }

        // A blank title hides its view, so the body moves up instead of leaving an empty line.
        if (ObjectUtils.isBlank(title)) {
            views.setViewVisibility(titleTextViewId, View.GONE);
        } else {
            views.setViewVisibility(titleTextViewId, View.VISIBLE);
            views.setTextViewText(titleTextViewId, title);
        }

        // A locked note shows only its title and a lock icon chosen for the note color; the body
        // and the collage are hidden.
        if (isLocked) {
            views.setImageViewResource(lockedImageViewId, ThemeUtils.getLockIcon(noteColor));
            views.setViewVisibility(lockedImageViewId, View.VISIBLE);
            views.setViewVisibility(collageViewId, View.GONE);
            views.setViewVisibility(bodyTextViewId, View.GONE);
        } else {
            views.setViewVisibility(lockedImageViewId, View.GONE);

            if (showAttachments) {
                // An empty attachment list hides the collage; otherwise CollageView fills the
                // collage view inside these same RemoteViews before they are pushed.
                if (attachments.isEmpty()) {
                    views.setViewVisibility(collageViewId, View.GONE);
                } else {
                    views.setViewVisibility(collageViewId, View.VISIBLE);
                    CollageView.updateWidgetCollage(
                            themedContext,
                            appWidgetManager,
                            views,
                            appWidgetId,
                            collageViewId,
                            attachments);
                }
            } else {
                views.setViewVisibility(collageViewId, View.GONE);
            }

            // The blank check uses the plain body, but the view shows the rich-text form built
            // with the themed context.
            if (ObjectUtils.isBlank(body)) {
                views.setViewVisibility(bodyTextViewId, View.GONE);
            } else {
                views.setViewVisibility(bodyTextViewId, View.VISIBLE);
                views.setTextViewText(
                    bodyTextViewId,
                    plainNote.getPlainBodyAsRichText(themedContext));
            }
        }

        pushViews(appWidgetManager, appWidgetId, views);
    }

    /**
     * Reloads the widget's config and, if one is still stored, opens the configure activity with
     * that config as INTENT_EXTRA_STICKY_NOTE_CONFIG. The widget id in the broadcast must match
     * the config.
     */
    private void handleControlAction(Context context, Intent intent) {

        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        ObjectUtils.observeOnce(
            loadWidgetData(appWidgetId),
            AppLifecycleOwner.INSTANCE,
            data -> {

                StickyNoteConfig config = data.config;
                if (config == null) {
                    return;
                }

                ObjectUtils.check(appWidgetId == config.getAppWidgetId());

                Intent intent2 = new Intent(context, StickyNoteAppWidgetConfigureFragmentActivity.class);
                intent2.setFlags(WidgetUtils.getLaunchIntentFlags());
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent2.putExtra("INTENT_EXTRA_STICKY_NOTE_CONFIG", config);
                context.startActivity(intent2);
            }
        );
    }

    /**
     * Opens the widget's note in NewNoteChecklistLauncherFragmentActivity, and does nothing when
     * the config or the note is gone. A failed start is logged and recorded as an event instead of
     * crashing the receiver.
     */
    private void handleLaunchAction(Context context, Intent intent) {

        int appWidgetId =
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        ObjectUtils.observeOnce(
            loadWidgetData(appWidgetId),
            AppLifecycleOwner.INSTANCE,
            data -> {

                StickyNoteConfig config = data.config;
                Note note = data.note;
                if (config == null || note == null) {
                    return;
                }

                ObjectUtils.check(appWidgetId == config.getAppWidgetId());

                Intent intent2 = new Intent(context, NewNoteChecklistLauncherFragmentActivity.class);
                intent2.setFlags(WidgetUtils.getLaunchIntentFlags());
                intent2.putExtra("INTENT_EXTRA_NOTE", note);
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                try {
                    context.startActivity(intent2);
                } catch (AndroidRuntimeException e) {
                    Log.e(StickyNoteAppWidgetProvider.class.getSimpleName(), "", e);
                    ObjectUtils.logEvent("StickyNoteAppWidgetProvider", "launchAction", "fatal");
                }
            }
        );
    }

    /**
     * Any options change redraws every widget of this provider, not only the one named in the
     * intent.
     */
    private void handleUpdateOptions(Context context, Intent intent) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName =
            new ComponentName(
                context,
                StickyNoteAppWidgetProvider.class.getName()
            );
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        onUpdate(context, appWidgetManager, allWidgetIds);
    }

    /**
     * Removes the stored config of each deleted widget, so a later load for that id finds no
     * config and buildWidgetViews draws nothing.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        for (int i : appWidgetIds) {
            StickyNoteConfigRepository.INSTANCE.deleteConfigByWidgetId(i);
        }

        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Handles the two custom tap actions and options changes here. Every intent, these included,
     * is then passed to super.onReceive, which dispatches the standard widget broadcasts to
     * onUpdate, onDeleted and the other callbacks.
     */
    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals("com.melsavo.wenote.widget.StickyNoteAppWidgetProvider.LAUNCH_ACTION")) {
            handleLaunchAction(context, intent);
        } else if (action.equals("com.melsavo.wenote.widget.StickyNoteAppWidgetProvider.CONTROL_ACTION")) {
            handleControlAction(context, intent);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            handleUpdateOptions(context, intent);
        }

        super.onReceive(context, intent);
    }

    /**
     * Starts a redraw for each requested widget. Each redraw loads its data through LiveData, so
     * the views are pushed after this method returns.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
