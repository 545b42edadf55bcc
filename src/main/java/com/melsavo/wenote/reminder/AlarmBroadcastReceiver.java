/*
 * Turns a fired reminder alarm into a system notification and moves the reminder on to its next
 * run. onReceive parses the note JSON carried in the intent, fills in defaults with prepareNote,
 * and drops notes that have no reminder or are trashed. It then builds and posts the notification
 * through showNotification. Next it asks ReminderUtils for the following occurrence and passes the
 * timestamps to an AlarmTask thread, holding the broadcast open with goAsync until that thread
 * finishes. User options read from WeNoteOptions decide the sound, whether the sound loops, and
 * whether the notification is pinned with Open and Dismiss buttons.
 */
package com.melsavo.wenote.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.checklist.Checklist;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.DayOfWeekBitwise;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.List;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Builds and posts one reminder notification. Its notification id is the note id narrowed to
     * int, and DismissBroadcastReceiver narrows the same long the same way, so a dismiss cancels
     * this exact notification. Tapping it opens NewNoteChecklistLauncherFragmentActivity with the
     * note id and a cancel-notification flag.
     */
    private static void showNotification(
            long id,
            PlainNote.Type type,
            String title,
            String body,
            final String attachmentPath,
            boolean isLocked,
            int noteSchemeColor) {
        // The content and dismiss PendingIntents share this one request code. They do not clash
        // because one targets an activity and the other a broadcast.
        int requestCode = WeNoteOptions.nextNotificationRequestCode();
        // Wraps the application in the current main theme, so the attribute lookups and checklist
        // text below resolve against that theme.
        ContextThemeWrapper context = new ContextThemeWrapper(
                WeNoteApplication.getInstance(),
                ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
        Intent notificationIntent = new Intent(context, NewNoteChecklistLauncherFragmentActivity.class);
        notificationIntent.putExtra("INTENT_CANCEL_NOTIFICATION", true);
        notificationIntent.putExtra("INTENT_EXTRA_ID", id);

        CharSequence notificationBody;
        // Stays null when an attachment bitmap exists, because the big-picture style is used then.
        // Every path that can reach BigTextStyle sets it: a locked note, or any note without a
        // bitmap.
        CharSequence expandedNotificationBody = null;

        Bitmap attachmentBitmap;
        // A locked note gets the same fixed placeholder string for both its collapsed and expanded
        // text. Its attachment is never decoded, so none of the note's text or image appears in
        // the notification.
        if (isLocked) {
            notificationBody = new SpannableStringBuilder("\uD83D\uDD12\uFE0E");
            expandedNotificationBody = new SpannableStringBuilder("\uD83D\uDD12\uFE0E");
            attachmentBitmap = null;
        }
        else {
            if (attachmentPath != null) {
                // decodeFile returns null when the file cannot be decoded, which drops the
                // notification back to the text styles below.
                attachmentBitmap = BitmapFactory.decodeFile(attachmentPath);
            }
            else {
                attachmentBitmap = null;
            }

            if (type == PlainNote.Type.Text) {
                notificationBody = new SpannableStringBuilder(body);
                if (attachmentBitmap == null) {
                    expandedNotificationBody = new SpannableStringBuilder(body);
                }
            }
            else {
                // Checklist notes keep their items as JSON in the body. The collapsed text joins
                // the items with a space, while the expanded text below joins them with the
                // platform line separator.
                List<Checklist> checklists = ObjectUtils.parseChecklistsJson(body);
                notificationBody = ObjectUtils.buildChecklistText(
                        context, checklists, " ", null, -1,
                        ThemeUtils.getAppColor(R.color.whiteNoteColorLight));

                if (attachmentBitmap == null) {
                    final String newLine = System.getProperty("line.separator");
                    expandedNotificationBody = ObjectUtils.buildChecklistText(
                            context, checklists, newLine, null, -1,
                            ThemeUtils.getAppColor(R.color.whiteNoteColorLight));
                }
            }
        }

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code, so
        // extras from an older reminder are not reused.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        TypedValue value = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.whiteNoteSchemeColor, value, true);

        int primaryColor;
        // For example, a note whose colour equals the resolved whiteNoteSchemeColor gets the
        // theme's colorPrimary as its accent. A note of any other colour keeps its own colour.
        if (value.data == noteSchemeColor) {
            theme.resolveAttribute(R.attr.colorPrimary, value, true);
            primaryColor = value.data;
        }
        else {
            primaryColor = noteSchemeColor;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context.getApplicationContext(), ReminderUtils.createDefaultNotificationChannel());
        builder.setContentIntent(notificationPendingIntent);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setShowWhen(true);
        builder.setColor(primaryColor);

        boolean showExpanded = false;
        if (!ObjectUtils.isNullOrEmpty(title)) {
            builder.setContentTitle(title);
        }

        int bodyLength = notificationBody.length();
        // Expanded text is used only when the body has text. An empty body gives no content text
        // and, without an image, no expanded style.
        if (bodyLength > 0) {
            showExpanded = true;

            builder.setTicker(notificationBody);
            builder.setContentText(notificationBody);
        }

        // An image takes priority over text: the big-picture style replaces the expanded-text
        // style, and the same bitmap also becomes the large icon.
        if (attachmentBitmap != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(attachmentBitmap);
            builder.setStyle(style);

            builder.setLargeIcon(attachmentBitmap);
        }
        else if (showExpanded) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(expandedNotificationBody);
            builder.setStyle(style);
        }

        // Dismiss sends the note id to DismissBroadcastReceiver, which cancels this notification.
        // The button is needed because a pinned notification cannot be swiped away.
        Intent intentDismiss = new Intent(context, DismissBroadcastReceiver.class).setAction(DismissBroadcastReceiver.action);
        intentDismiss.putExtra(DismissBroadcastReceiver.notificationIdExtra, id);
        PendingIntent pIntentDismiss = PendingIntent.getBroadcast(
                context, requestCode, intentDismiss, PendingIntent.FLAG_CANCEL_CURRENT);

        boolean pinToStatusBar = WeNoteOptions.isPinToStatusBar();
        boolean playSoundRepeatedly = WeNoteOptions.isPlaySoundRepeatedly();

        // The Open and Dismiss buttons are added only when the notification is pinned, matching
        // the NO_CLEAR and ONGOING flags set after build.
        if (pinToStatusBar) {
            builder.addAction(0, context.getString(R.string.open), notificationPendingIntent);
            builder.addAction(0, context.getString(R.string.dismiss), pIntentDismiss);
        }

        String reminderSound = WeNoteOptions.getReminderSound();
        // The defaults below request vibration and lights but not the default sound. With no
        // stored sound, the builder therefore sets no sound at all.
        if (!ObjectUtils.isNullOrEmpty(reminderSound)) {
            builder.setSound(Uri.parse(reminderSound));
        }
        // Auto-cancel removes the notification when its content is tapped.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        Notification notification = builder.build();

        if (playSoundRepeatedly) {
            // add sound loop when notification is shown
            notification.flags = notification.flags | Notification.FLAG_INSISTENT;
        }

        // ORing keeps FLAG_AUTO_CANCEL and the other flags the builder set. NO_CLEAR and ONGOING
        // together stop the notification from being cleared by a swipe or by clear-all.
        if (pinToStatusBar) {
            notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        }

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same id replaces an earlier notification for this note instead of
        // adding a second one.
        mNotificationManager.notify((int)id, notification);
    }

    /**
     * Fills in defaults that scheduling and the notification rely on. A repeating reminder with a
     * frequency of zero or less gets 1, a null day-of-week set becomes the NIL constant, and
     * untyped attachments become images. It changes the parsed note in place, so it must run
     * before onReceive reads these fields.
     */
    private void prepareNote(Note note) {
        PlainNote plainNote = note.getPlainNote();

        if (!ReminderUtils.isNonRepeating(plainNote.getReminderRepeat())) {
            if (plainNote.getReminderRepeatFrequency() <= 0) {
                plainNote.setReminderRepeatFrequency(1);
            }
        }

        if (plainNote.getReminderDayOfWeekBitwise() == null) {
            plainNote.setReminderDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
        }

        for (Attachment attachment : note.getAttachments()) {
            if (attachment.getType() == null) {
                attachment.setType(Attachment.Type.Image);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The note comes from the intent's JSON extra; this receiver does no database read.
        Bundle extras = intent.getExtras();
        String noteJson = extras.getString("INTENT_EXTRA_NOTE_JSON");
        Note note;
        try {
            note = ObjectUtils.parseNote(noteJson);
        }
        catch (Exception ex) {
            // A note that fails to parse is logged and dropped: no notification is shown and no
            // next occurrence is scheduled.
            Log.e("AlarmBroadcastReceiver", "", ex);
            return;
        }

        if (note == null) {
            return;
        }

        prepareNote(note);

        PlainNote plainNote = note.getPlainNote();

        // No notification and no rescheduling happen for a note whose reminder type is None or
        // that is in the trash.
        if (plainNote.getReminderType() == Reminder.Type.None) {
            return;
        }

        if (plainNote.isTrashed()) {
            return;
        }

        // These fields are read after prepareNote, so frequency and day-of-week already carry any
        // defaults it filled in.
        long id = plainNote.getId();
        Reminder.Type reminderType = plainNote.getReminderType();
        Repeat repeat = plainNote.getReminderRepeat();
        int frequency = plainNote.getReminderRepeatFrequency();
        DayOfWeekBitwise dayOfWeekBitwise = plainNote.getReminderDayOfWeekBitwise();
        long reminderTimestamp = plainNote.getReminderTimestamp();
        long reminderEndTimestamp = plainNote.getReminderEndTimestamp();
        long reminderActiveTimestamp = plainNote.getReminderActiveTimestamp();
        String title = plainNote.getTitle();
        String body = plainNote.getPlainBody();
        boolean isLocked = plainNote.isLocked();
        int noteSchemeColor = plainNote.getSchemeColor();

        String attachmentPath = null;
        // Only the first attachment's path is used for the notification image.
        if (!note.getAttachments().isEmpty()) {
            Attachment attachment = note.getAttachments().get(0);
            attachmentPath = attachment.getPath();
        }

        showNotification(
                id,
                plainNote.getType(),
                title,
                body,
                attachmentPath,
                isLocked,
                noteSchemeColor);

        // This one now value is used for scheduling and is later saved by AlarmTask as the fire
        // time, so both agree on when this alarm fired.
        long now = System.currentTimeMillis();
        long midMorningOffset = 39600000L;
        // AlarmTask saves the returned value as the active timestamp only when it is above zero.
        long nextTime = ReminderUtils.scheduleNextOccurrence(
                note,
                reminderType,
                repeat,
                frequency,
                dayOfWeekBitwise,
                reminderTimestamp,
                reminderEndTimestamp,
                reminderActiveTimestamp,
                now,
                midMorningOffset);

        // goAsync lets the database writes run on another thread after onReceive returns. The
        // broadcast stays open until AlarmTask calls finish.
        PendingResult pendingResult = goAsync();
        AlarmTask alarmTask = new AlarmTask(this, id, now, nextTime, pendingResult);
        alarmTask.start();
    }
}
