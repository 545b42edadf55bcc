/*
 * Supplies the rows of a note-list widget's collection view for one widget id. On each
 * onDataSetChanged the factory reloads that widget's config, records the current time, and fills
 * the shared note list by tab type, then sorts it. getViewAt then builds each row from that list
 * and config: title, lock icon, attachment collage, body lines, background alpha, strike-through,
 * reminder time and label. It also sets a fill-in click intent that carries the note. getCount,
 * getItemId and getViewAt all read the list filled by the last refresh.
 */
package com.melsavo.wenote.widget;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.ColorUtils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.milo.postNotes.R;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.attachment.CollageView;
import com.melsavo.wenote.font.FontType;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.repository.NoteListConfigRepository;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

class NoteListWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    ///////////////////////////////////////////////////////
    // Variable
    ///////////////////////////////////////////////////////

    private final Context context;
    /**
     * This is INVALID_APPWIDGET_ID when the creating intent lacks the widget-id extra.
     */
    private final int appWidgetId;
    /**
     * Reloaded from the repository on every onDataSetChanged, so configuration edits appear at the
     * next refresh.
     */
    private NoteListConfig noteListConfig;
    /**
     * Captured once per refresh. The same instant drives both the calendar query and the
     * reminder-visibility check in every row.
     */
    private long currentTimestamp;

    private final List<Note> notes = new ArrayList<>();

    ///////////////////////////////////////////////////////
    // Local Method
    ///////////////////////////////////////////////////////

    private int getRowLayoutResId()
    {
        int rowLayout;

        // The row layout is resolved from the current Main theme on each call, so a theme change
        // takes effect at the next row built.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, ThemeUtils.getCurrentThemeStyle(ThemeType.Main));

        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = contextThemeWrapper.getTheme();

        FontType fontType = noteListConfig.getFontType();

        if (fontType == FontType.SlabSerif)
        {
            theme.resolveAttribute(R.attr.noteListWidgetRowLayout, typedValue, true);

            rowLayout = typedValue.resourceId;
        }
        else
        {
            // Only SlabSerif and NotoSans map to a row layout. Any other font type fails this
            // check.
            ObjectUtils.check(fontType == FontType.NotoSans);

            theme.resolveAttribute(R.attr.noteListWidgetRowLayoutNotoSans, typedValue, true);

            rowLayout = typedValue.resourceId;
        }

        return rowLayout;
    }

    ///////////////////////////////////////////////////////
    // Implementation of RemoteViewsFactory
    ///////////////////////////////////////////////////////

    NoteListWidgetRemoteViewsFactory(Context context, Intent intent) {

        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public void onCreate() {
    }

    public void onDataSetChanged() {

        // The framework calls this before reading count and rows. That is why the blocking
        // repository calls below are used here.
        noteListConfig = NoteListConfigRepository.INSTANCE.getConfigByWidgetId(appWidgetId);
        currentTimestamp = System.currentTimeMillis();

        TabInfo.Type tabType = noteListConfig.getType();
        String tabName = noteListConfig.getName();
        notes.clear();

        if (tabType == TabInfo.Type.All) {
            notes.addAll(NoteRepository.INSTANCE.getActiveNotesSync());
        } else if (tabType == TabInfo.Type.Calendar) {
            notes.addAll(NoteRepository.INSTANCE.getCalendarNotesSync(currentTimestamp));
        } else {
            // Any tab type other than All or Calendar must be Custom with a non-blank name. That
            // name is used as the label whose notes are loaded.
            ObjectUtils.check(tabType == TabInfo.Type.Custom);
            ObjectUtils.check(!ObjectUtils.isBlank(tabName));
            notes.addAll(NoteRepository.INSTANCE.getNotesByLabelSync(tabName));
        }

        ObjectUtils.sortNotes(notes, noteListConfig.getSortInfo());
    }

    public void onDestroy() {
    }

    public int getCount() {
        return notes.size();
    }

    public long getItemId(int position) {
        // Returns the note's database id. Together with hasStableIds returning true, this keeps
        // rows matched to notes across refreshes.
        return notes.get(position).getPlainNote().getId();
    }

    public RemoteViews getLoadingView() {
        // Returning null lets the framework show its default loading row.
        return null;
    }

    public int getViewTypeCount() {
        return 4;
    }

    public boolean hasStableIds() {
        return true;
    }

    public RemoteViews getViewAt(int position) {

        int rowLayoutResId = getRowLayoutResId();
        RemoteViews rv = new RemoteViews(context.getPackageName(), rowLayoutResId);

        // A position past the current list yields an empty row of the right layout instead of an
        // index error.
        if (position >= notes.size()) {
            return rv;
        }

        Note note = notes.get(position);

        Layout layout = noteListConfig.getLayout();
        TabInfo.Type tabType = noteListConfig.getType();
        int listViewRow = noteListConfig.getListViewRow();
        int alpha = noteListConfig.getAlpha();
        int visibleAttachmentCount = noteListConfig.getVisibleAttachmentCount();

        ObjectUtils.check(layout == Layout.CompactList || layout == Layout.List);

        PlainNote plainNote = note.getPlainNote();

        String title = plainNote.getTitle();
        String plainBody = plainNote.getPlainBody();
        int color = plainNote.getColor();
        boolean hideContent = plainNote.isChecked();
        PlainNote.Type type = plainNote.getType();
        boolean isLocked = plainNote.isLocked();
        long reminderActiveTimestamp = plainNote.getReminderActiveTimestamp();
        String label = plainNote.getLabel();
        List attachments = note.getAttachments();

        // Unless ThemeUtils.isColorNotSet holds for the count, only the first
        // visibleAttachmentCount attachments are kept. Example: 5 attachments with a count of 3
        // leaves the first 3 for the collage.
        if (!ThemeUtils.isColorNotSet(visibleAttachmentCount)) {
            attachments = attachments.subList(0, Math.min(attachments.size(), visibleAttachmentCount));
        }

        int secondaryTextColor = ThemeUtils.getSecondaryTextColor(color);

        // A checked note uses the secondary text color for both title and body, matching its
        // strike-through further down.
        int titleTextColor = hideContent ? secondaryTextColor : ThemeUtils.getPrimaryTextColor(color);
        int bodyTextColor = hideContent ? secondaryTextColor : ThemeUtils.getPrimaryTextColor(color);

        boolean titleVisible;
        if (ObjectUtils.isBlank(title)) {
            rv.setViewVisibility(R.id.title_text_view, View.GONE);
            titleVisible = false;
        } else {
            rv.setViewVisibility(R.id.title_text_view, View.VISIBLE);
            rv.setTextViewText(R.id.title_text_view, title);
            titleVisible = true;
        }

        // A locked note shows only its title and a lock icon. The body and collage are hidden.
        if (isLocked) {
            rv.setImageViewResource(R.id.locked_image_view, ThemeUtils.getLockIcon(color));
            rv.setViewVisibility(R.id.locked_image_view, View.VISIBLE);
            rv.setViewVisibility(R.id.collage_view_linear_layout, View.GONE);
            rv.setViewVisibility(R.id.body_text_view, View.GONE);
        } else {
            rv.setViewVisibility(R.id.locked_image_view, View.GONE);
            // The collage appears only in the List layout, and only when attachments remain after
            // trimming.
            if (!attachments.isEmpty() && layout != Layout.CompactList) {
                rv.setViewVisibility(R.id.collage_view_linear_layout, View.VISIBLE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                CollageView.updateWidgetCollage(context,appWidgetManager, rv, appWidgetId, R.id.collage_view_linear_layout, attachments);
            } else {
                rv.setViewVisibility(R.id.collage_view_linear_layout, View.GONE);
            }

            if (ObjectUtils.isBlank(plainBody)) {
                rv.setViewVisibility(R.id.body_text_view, View.GONE);
            } else if (layout == Layout.CompactList && titleVisible) {
                rv.setViewVisibility(R.id.body_text_view, View.GONE);
            } else {
                if (layout == Layout.CompactList) {
                    rv.setBoolean(R.id.body_text_view, "setSingleLine", true);
                } else {
                    rv.setBoolean(R.id.body_text_view, "setSingleLine", false);

                    // When isUnlimitedRowCount holds for the row setting, the body has no line limit.
                    if (ThemeUtils.isUnlimitedRowCount(listViewRow)) {
                        rv.setInt(R.id.body_text_view, "setMaxLines", Integer.MAX_VALUE);
                    } else {
                        rv.setInt(R.id.body_text_view, "setMaxLines", listViewRow);
                    }
                }

                rv.setViewVisibility(R.id.body_text_view, View.VISIBLE);

                // The single-line rich-text form is used whenever only one line is shown: in
                // CompactList, or in List with a row count of 1.
                if (layout == Layout.CompactList || (layout == Layout.List && listViewRow == 1)) {
                    rv.setTextViewText(R.id.body_text_view, plainNote.getPlainBodyAsRichTextForSingleLine(context));
                } else {
                    rv.setTextViewText(R.id.body_text_view, plainNote.getPlainBodyAsRichText(context));
                }
            }
        }

        // At opaque alpha the note color is used unchanged and the card gets the theme's selector
        // background. Otherwise an opaque note color gets the configured alpha (alpha 204 turns
        // 0xFFFFEB3B into 0xCCFFEB3B), a non-opaque color is left as it is, and the card
        // background is removed.
        if (ThemeUtils.isOpaqueAlpha(alpha)) {
            rv.setInt(R.id.note_color_linear_layout, "setBackgroundColor", color);
            rv.setInt(R.id.card_view, "setBackgroundResource", getCardSelectorResId(context));
        } else {
            rv.setInt(
                    R.id.note_color_linear_layout,
                    "setBackgroundColor",
                    ThemeUtils.isOpaque(color) ? ColorUtils.setAlphaComponent(color, alpha) : color);
            rv.setInt(R.id.card_view, "setBackgroundResource", 0);
        }

        // RemoteViews.setTextViewTextSize exists only from API 16. Older devices keep the layout's
        // text sizes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rv.setTextViewTextSize(R.id.title_text_view, TypedValue.COMPLEX_UNIT_SP, ThemeUtils.getListTextSize(noteListConfig.getTextSize()));
            rv.setTextViewTextSize(R.id.body_text_view, TypedValue.COMPLEX_UNIT_SP, ThemeUtils.getNoteTextSize(noteListConfig.getTextSize()));
        }

        if (hideContent) {
            rv.setInt(R.id.title_text_view, "setPaintFlags", (Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
            // For checked notes the title is always struck through. The body is struck through
            // unless the note is a checklist.
            if (type == PlainNote.Type.Checklist) {
                rv.setInt(R.id.body_text_view, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            } else {
                rv.setInt(R.id.body_text_view, "setPaintFlags", (Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
            }
        } else {
            rv.setInt(R.id.title_text_view, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            rv.setInt(R.id.body_text_view, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
        }

        rv.setTextColor(R.id.title_text_view, titleTextColor);
        rv.setTextColor(R.id.body_text_view, bodyTextColor);

        boolean reminderTextViewVisible = false;

        // The reminder time is shown when ReminderUtils.isAtOrAfter holds for the reminder against
        // this refresh's timestamp.
        if (ReminderUtils.isAtOrAfter(reminderActiveTimestamp, currentTimestamp)) {

            reminderTextViewVisible = true;

            rv.setTextViewText(
                    R.id.reminder_timestamp_text_view,
                    ObjectUtils.formatTimestamp(
                            reminderActiveTimestamp,
                            false,
                            true,
                            false));
            rv.setTextColor(R.id.reminder_timestamp_text_view, secondaryTextColor);
            rv.setViewVisibility(R.id.reminder_timestamp_text_view, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.reminder_timestamp_text_view, View.GONE);
        }

        boolean labelTextViewVisible = false;
        // Labels appear only in the All and Calendar tabs, and only in the List layout. A Custom
        // tab already holds one label's notes.
        if (!ObjectUtils.isBlank(label) &&
                (tabType == TabInfo.Type.All || tabType == TabInfo.Type.Calendar) &&
                layout == Layout.List) {

            labelTextViewVisible = true;

            rv.setTextViewText(R.id.label_text_view, label);
            rv.setTextColor(R.id.label_text_view, secondaryTextColor);
            rv.setViewVisibility(R.id.label_text_view, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.label_text_view, View.GONE);
        }

        // The bottom bar is hidden when neither the reminder time nor the label is shown, so it
        // takes no space.
        if (labelTextViewVisible || reminderTextViewVisible) {
            rv.setViewVisibility(R.id.bottom_relative_layout, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.bottom_relative_layout, View.GONE);
        }

        // By the RemoteViews contract, this fill-in intent is merged into the pending-intent
        // template of the collection view. A tap then carries this row's note and widget id.
        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        rv.setOnClickFillInIntent(R.id.click_me, intent);

        return rv;
    }

    ///////////////////////////////////////////////////////
    // Private Static Method
    ///////////////////////////////////////////////////////

    private static int getCardSelectorResId(Context context) {
        // Resolved from the current Main theme on every opaque row, like the row layout.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
        TypedValue typedValue = new TypedValue();
        contextThemeWrapper.getTheme().resolveAttribute(R.attr.noteListWidgetCardSelector, typedValue, true);
        return typedValue.resourceId;
    }

}
