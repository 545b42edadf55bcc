/*
 * Dialog for adding or editing a reminder's date, time and repeat. onCreateDialog takes the
 * Reminder from the arguments and fills in a default upcoming slot when it has no type. It then
 * wires three spinners, attaching each listener in a runnable posted after the initial selection.
 * A Calendar holds the chosen date and time; setters update it, syncTimestamp copies it into the
 * reminder, and updateAlertViews decides whether saving is allowed. The real Save handler is
 * installed in onResume, and results go to the target fragment through ReminderDialogListener.
 */
package com.melsavo.wenote.reminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.DayOfWeekBitwise;

import java.util.Calendar;

public class ReminderDialogFragment extends DialogFragment implements DateSetCallback, TimeSetListener, ReminderChangeListener {

    /**
     * Argument key under which newInstance stores the Reminder being edited.
     */
    private static final String INTENT_EXTRA_REMINDER = "INTENT_EXTRA_REMINDER";

    /**
     * Saved-state key that keeps the add/edit decision made on first creation, when a zero
     * timestamp marks a new reminder.
     */
    private static final String DELETE_BUTTON_REQUIRED_KEY = "DELETE_BUTTON_REQUIRED_KEY";

    private View alertView;
    private TextView alertTextView;
    /**
     * Theme colour painted behind an alert row to highlight it; the normal state uses
     * dividerResource instead.
     */
    private int alertTextColor;

    private View alertViewForRepeatInfo;
    private TextView alertTextViewForRepeatInfo;

    /**
     * Drawable resource id of the theme's list divider, used as the un-highlighted background of
     * both alert rows.
     */
    private int dividerResource;

    private CustomSpinner dateSpinner;
    private ReminderDateAdapter dateAdapter;

    private CustomSpinner timeSpinner;
    private ReminderTimeAdapter timeAdapter;

    private CustomSpinner repeatInfoSpinner;
    private RepeatInfoSpinnerAdapter repeatAdapter;

    /**
     * Working date and time being edited; the reminder's timestamp only changes when syncTimestamp
     * copies this value across.
     */
    private Calendar calendar;

    /**
     * True when editing an existing reminder; it selects the Edit title and adds the Delete
     * button.
     */
    private boolean deleteButtonRequired;

    /**
     * The argument Reminder, modified in place by every setter here and handed as is to
     * saveReminder.
     */
    private Reminder reminder;

    /**
     * Resets the repeat to a plain choice. NotRepeat gets frequency 0 and any other allowed repeat
     * gets frequency 1; both clear the weekday mask and the end timestamp. For example, a weekly
     * repeat becomes every 1 week with no end. Afterwards the custom row is refreshed from the
     * reminder.
     */
    void applyRepeat(Repeat repeat) {
        reminder.setRepeat(repeat);
        if (repeat == Repeat.NotRepeat) {
            reminder.setRepeatFrequency(0);
            reminder.setDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
            reminder.setEndTimestamp(0);
        } else {
            ObjectUtils.check(repeat != null && repeat != Repeat.None);
            reminder.setRepeatFrequency(1);
            reminder.setDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
            reminder.setEndTimestamp(0);

        }

        updateCustomRepeat();
    }

    /**
     * Stores the reminder in the fragment arguments so onCreateDialog can read it back, including
     * after the fragment is recreated.
     */
    public static ReminderDialogFragment newInstance(Reminder reminder) {
        ReminderDialogFragment fragment = new ReminderDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(INTENT_EXTRA_REMINDER, reminder);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * month is a zero-based Calendar month. Only the custom date row is refreshed here; the
     * reminder timestamp is not touched.
     */
    private void setDate(int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateCustomDate();
    }

    /**
     * A reminder that already has a type keeps its own timestamp. A new one gets the first preset
     * time, in enum order before Custom, that is later today than now. If none is later, it gets
     * tomorrow at the Morning preset. For example, after every preset time has passed today, the
     * loop finds nothing and the date rolls to the next day.
     */
    private void initDefaultReminder() {
        if (reminder.getType() != Reminder.Type.None) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminder.getTimestamp());
        } else {
            calendar = Calendar.getInstance();
            long beginning = calendar.getTimeInMillis();

            boolean r = false;
            Calendar cal = Calendar.getInstance();
            // Seconds and milliseconds are zeroed so each candidate is the exact preset minute;
            // beginning keeps the current seconds.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Relies on the enum listing the fixed presets before Custom; the loop stops at Custom
            // because it has no fixed time.
            for (ReminderTime.Type type : ReminderTime.Type.values()) {
                if (type == ReminderTime.Type.Custom) {
                    break;
                }

                int hourOfDay = type.hourOfDay;
                int minute = type.minute;

                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                long next = cal.getTimeInMillis();
                // Strictly later, so a preset equal to the current instant is skipped.
                if (next > beginning) {
                    r = true;
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    break;
                }
            }

            if (!r) {
                // Calendar.add rolls over month and year as needed, e.g. the last day of December
                // becomes the first of January.
                calendar.add(Calendar.DAY_OF_MONTH, 1);

                ReminderTime.Type type = ReminderTime.Type.Morning;
                int hourOfDay = type.hourOfDay;
                int minute = type.minute;

                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
            }

            // calendar started from the current instant, so its seconds and milliseconds must be
            // cleared here as well.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // A new reminder becomes a one-off date-time reminder at the chosen slot, with no
            // repeat, weekdays or end.
            reminder.setType(Reminder.Type.DateTime);
            reminder.setRepeat(Repeat.NotRepeat);
            reminder.setRepeatFrequency(0);
            reminder.setDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
            reminder.setTimestamp(calendar.getTimeInMillis());
            reminder.setEndTimestamp(0);
        }
    }

    private void setupDateSpinner() {
        dateAdapter = new ReminderDateAdapter(getActivity());

        dateSpinner.setAdapter(dateAdapter);
        selectDateItem();
        // The listener is attached in a runnable queued after the posted initial selection, so it
        // runs after that selection in the queue.
        dateSpinner.post(() -> dateSpinner.setOnItemSelectedListener(new DateSpinnerListener(this)));
    }

    /**
     * Only the calendar and the custom time row change; callers such as onTimeSet call
     * syncTimestamp themselves.
     */
    final void setTime(int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        updateCustomTime();
    }

    private void setupRepeatSpinner() {

        repeatAdapter = new RepeatInfoSpinnerAdapter(getContext());
        repeatInfoSpinner.setAdapter(repeatAdapter);
        selectRepeatItem();
        repeatInfoSpinner.post(() -> repeatInfoSpinner.setOnItemSelectedListener(new RepeatSpinnerListener(this)));
    }

    /**
     * Must run before any view is styled. The same TypedValue is reused: data carries the resolved
     * colour, and resourceId carries the divider drawable.
     */
    private void loadThemeAttributes() {
        Context context = getContext();

        TypedValue outValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        theme.resolveAttribute( R.attr.alertTextViewColor, outValue, true );
        alertTextColor = outValue.data;

        theme.resolveAttribute( android.R.attr.listDivider, outValue, true );
        dividerResource = outValue.resourceId;
    }

    private void setupTimeSpinner() {
        timeAdapter = new ReminderTimeAdapter(this);
        timeSpinner.setAdapter(timeAdapter);
        selectTimeItem();
        timeSpinner.post(() -> timeSpinner.setOnItemSelectedListener(new TimeSpinnerListener(this)));
    }

    /**
     * Custom is expected to be the adapter's last row. Copying the calendar date into it makes
     * that row show the chosen date; nothing happens if the last row is not Custom.
     */
    private void updateCustomDate() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        ReminderDate reminderDate
                = dateAdapter.getItem(dateAdapter.getCount() - 1);
        if (reminderDate.getType() == ReminderDate.Type.Custom) {
            reminderDate.setDate(year, month, dayOfMonth);
        }
    }

    /**
     * The last repeat row is the Repeat.None entry that RepeatInfoSpinnerAdapter appends.
     * Attaching the live reminder object makes that row display the reminder's description,
     * including later edits.
     */
    private void updateCustomRepeat() {
        RepeatInfo repeatInfo = repeatAdapter.getItem(repeatAdapter.getCount() - 1);
        if (repeatInfo.repeat == Repeat.None) {
            repeatInfo.setReminder(reminder);
        }
    }

    private void updateCustomTime() {
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        ReminderTime reminderTime
                = timeAdapter.getItem(timeAdapter.getCount() - 1);
        if (reminderTime.getType() == ReminderTime.Type.Custom) {
            reminderTime.setTime(hourOfDay, minute);
        }
    }

    /**
     * Scans the rows in order and selects the first one that matches the calendar date or is
     * Custom, whichever comes first. The Custom row therefore catches any date not matched
     * earlier. The selection is posted, and the custom row is filled in afterwards.
     */
    private void selectDateItem() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < dateAdapter.getCount(); ++i) {

            ReminderDate reminderDate = dateAdapter.getItem(i);
            if (reminderDate.getType() == ReminderDate.Type.Custom) {
                final int position = i;
                dateSpinner.post(() -> dateSpinner.setSelection(position, false));
                break;
            }

            if (reminderDate.isDate(year, month, dayOfMonth)) {
                final int position = i;
                dateSpinner.post(() -> dateSpinner.setSelection(position, false));
                break;
            }
        }

        updateCustomDate();
    }

    /**
     * A plain repeat that matches a row selects that row. Otherwise the scan reaches the trailing
     * None row, which is selected and redrawn with the reminder's description. The listener is
     * detached during each selection so it is not notified, and is restored in finally even if
     * setSelection throws.
     */
    private void selectRepeatItem() {
        for (int i = 0; i < repeatAdapter.getCount(); ++i) {
            RepeatInfo repeatInfo = repeatAdapter.getItem(i);
            if (repeatInfo.repeat == Repeat.None) {
                final int position = i;
                repeatInfoSpinner.post(() -> {
                    AdapterView.OnItemSelectedListener onItemSelectedListener
                            = repeatInfoSpinner.getOnItemSelectedListener();

                    try {
                        repeatInfoSpinner.setOnItemSelectedListener(null);
                        repeatInfoSpinner.setSelection(position, false);
                    } finally {
                        repeatInfoSpinner.setOnItemSelectedListener(onItemSelectedListener);
                    }

                    repeatAdapter.notifyDataSetChanged();
                });
                break;
            }

            // None is the last row, so every plain row is compared before the custom fallback is
            // reached.
            if (ReminderUtils.isPlainRepeat(reminder)) {
                Repeat repeat = reminder.getRepeat();
                if (repeatInfo.repeat == repeat) {
                    final int position = i;
                    repeatInfoSpinner.post(() -> {
                        AdapterView.OnItemSelectedListener onItemSelectedListener
                                = repeatInfoSpinner.getOnItemSelectedListener();

                        try {
                            repeatInfoSpinner.setOnItemSelectedListener(null);
                            repeatInfoSpinner.setSelection(position, false);
                        } finally {
                            repeatInfoSpinner.setOnItemSelectedListener(onItemSelectedListener);
                        }
                    });
                    break;
                }
            }
        }

        updateCustomRepeat();
    }

    /**
     * Same scan as selectDateItem but on hour and minute, with the Custom row as the fallback.
     */
    private void selectTimeItem() {
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        for (int i = 0; i < timeAdapter.getCount(); ++i) {

            ReminderTime reminderTime = timeAdapter.getItem(i);
            if (reminderTime.getType() == ReminderTime.Type.Custom) {
                final int position = i;
                timeSpinner.post(() -> timeSpinner.setSelection(position, false));
                break;
            }

            if (reminderTime.isTime(hourOfDay, minute)) {
                final int position = i;
                timeSpinner.post(() -> timeSpinner.setSelection(position, false));
                break;
            }
        }

        updateCustomTime();
    }

    /**
     * Returns true only when ReminderUtils says the reminder is due now, and then hides both
     * alerts. Otherwise, if the repeat end has passed the timestamp (compared against now
     * truncated to the hour), only the repeat alert is shown. In any other case the date/time
     * alert is shown. The Save button uses the result to decide whether to close.
     */
    final boolean updateAlertViews() {
        if (ReminderUtils.isReminderDueNow(reminder)) {
            alertTextView.setVisibility(View.GONE);
            alertView.setBackgroundResource(dividerResource);

            alertTextViewForRepeatInfo.setVisibility(View.GONE);
            alertViewForRepeatInfo.setBackgroundResource(dividerResource);

            return true;
        }

        long now = System.currentTimeMillis();
        long nowInMillisecondsTruncatedToHour = ReminderUtils.truncateToHour(now);
        boolean pastEnd =
                ReminderUtils.isPastEnd(
                        reminder.getTimestamp(),
                        reminder.getEndTimestamp(),
                        nowInMillisecondsTruncatedToHour);
        if (pastEnd) {
            alertTextView.setVisibility(View.GONE);
            alertView.setBackgroundResource(dividerResource);

            alertTextViewForRepeatInfo.setVisibility(View.VISIBLE);
            alertViewForRepeatInfo.setBackgroundColor(alertTextColor);

            return false;
        }

        alertTextView.setVisibility(View.VISIBLE);
        alertView.setBackgroundColor(alertTextColor);

        alertTextViewForRepeatInfo.setVisibility(View.GONE);
        alertViewForRepeatInfo.setBackgroundResource(dividerResource);

        return false;
    }

    /**
     * Must follow any calendar change before updateAlertViews or saving, since both read the
     * reminder rather than the calendar.
     */
    final void syncTimestamp() {
        reminder.setTimestamp(calendar.getTimeInMillis());
    }

    /**
     * The positive button is rewired after the dialog is shown because AlertDialog's own button
     * handling dismisses the dialog. With this handler, a false result from updateAlertViews keeps
     * the dialog open with its alert visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(
                    v -> {
                        // These hold after initDefaultReminder, applyRepeat and onReminderChanged;
                        // a None type or repeat must never reach saveReminder.
                        ObjectUtils.check(reminder.getType() != null
                                && reminder.getType() != Reminder.Type.None);
                        ObjectUtils.check(reminder.getRepeat() != null
                                && reminder.getRepeat() != Repeat.None);
                        ObjectUtils.check(reminder.getDayOfWeekBitwise() != null);

                        boolean save = updateAlertViews();
                        if (!save) {
                            return;
                        }

                        Fragment fragment = getTargetFragment();
                        if (fragment instanceof ReminderDialogListener) {
                            ReminderDialogListener listener = (ReminderDialogListener) fragment;
                            listener.saveReminder(reminder);
                        }

                        alertDialog.dismiss();
                    });
        }
    }

    /**
     * Returns the live Calendar rather than a copy, so changes made by a caller alter this
     * dialog's pending date and time.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Order matters: the calendar is updated first, then copied into the reminder, and only then
     * checked by updateAlertViews.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        setTime(hourOfDay, minute);
        syncTimestamp();
        updateAlertViews();

        timeAdapter.notifyDataSetChanged();
    }

    /**
     * The time adapter is refreshed too when it exists, because it is created after the date
     * adapter in onCreateDialog.
     */
    @Override
    public void onDateChosen(int year, int monthOfYear, int dayOfMonth) {
        setDate(year, monthOfYear, dayOfMonth);
        syncTimestamp();
        updateAlertViews();

        dateAdapter.notifyDataSetChanged();
        if (timeAdapter != null) {
            timeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies only the repeat-related fields from the edited copy, keeping this reminder's type and
     * timestamp. It then reselects the matching repeat row and rechecks the alerts.
     */
    @Override
    public void onReminderChanged(Reminder otherReminder) {
        reminder.setDayOfWeekBitwise(otherReminder.getDayOfWeekBitwise());
        reminder.setRepeatFrequency(otherReminder.getRepeatFrequency());
        reminder.setRepeat(otherReminder.getRepeat());
        reminder.setEndTimestamp(otherReminder.getEndTimestamp());

        selectRepeatItem();

        updateAlertViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(DELETE_BUTTON_REQUIRED_KEY, deleteButtonRequired);
    }

    /**
     * The order matters. Theme attributes are loaded first, and initDefaultReminder fills calendar
     * before updateAlertViews and the spinner setup read it. The date spinner is set up before the
     * time spinner because onDateChosen checks timeAdapter for null.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        loadThemeAttributes();

        Bundle args = getArguments();
        reminder = args.getParcelable(INTENT_EXTRA_REMINDER);

        if (savedInstanceState == null) {
            // A zero timestamp marks a reminder that was never saved, so it gets the Add title and
            // no Delete button.
            if (reminder.getTimestamp() == 0) {
                deleteButtonRequired = false;
            } else {
                deleteButtonRequired = true;
            }
        } else {
            deleteButtonRequired
                    = savedInstanceState.getBoolean(DELETE_BUTTON_REQUIRED_KEY);
        }

        final Activity activity = getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.reminder_dialog_fragment, null);

        // Alert view
        alertView = dialogView.findViewById(R.id.alert_view);
        alertTextView = (TextView) dialogView.findViewById(R.id.alert_text_view);

        alertViewForRepeatInfo = dialogView.findViewById(R.id.alert_view_for_repeat_info);
        alertTextViewForRepeatInfo
                = (TextView) dialogView.findViewById(R.id.alert_text_view_for_repeat_info);

        // Date spinner.
        dateSpinner = (CustomSpinner) dialogView.findViewById(R.id.date_spinner);

        // Time spinner.
        timeSpinner = (CustomSpinner) dialogView.findViewById(R.id.time_spinner);

        // Repeat info spinner.
        repeatInfoSpinner = (CustomSpinner) dialogView.findViewById(R.id.repeat_info_spinner);

        ObjectUtils.setTypefaceRecursive(alertTextView, ObjectUtils.robotoRegular);

        // Init reminder
        initDefaultReminder();
        ObjectUtils.check(reminder.getRepeat() != Repeat.None);
        ObjectUtils.check(reminder.getType() != Reminder.Type.None);

        updateAlertViews();
        setupDateSpinner();
        setupTimeSpinner();
        setupRepeatSpinner();

        int titleId;
        if (deleteButtonRequired) {
            titleId = R.string.edit_reminder;
        } else {
            titleId = R.string.add_reminder;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setTitle(titleId)
                .setView(dialogView)
                .setPositiveButton(R.string.action_save, (dialog, id) -> {
                })
                .setNegativeButton(R.string.action_cancel, (dialog, id) -> dialog.cancel());

        if (deleteButtonRequired) {
            // Shown only when editing. It asks the target fragment to delete the reminder, then
            // closes the dialog.
            builder.setNeutralButton(R.string.action_delete, (dialog, which) -> {
                Fragment fragment = getTargetFragment();
                if (fragment instanceof ReminderDialogListener) {
                    ReminderDialogListener listener = (ReminderDialogListener) fragment;
                    listener.deleteReminder();
                }
                dialog.dismiss();
            });
        }

        return builder.create();
    }
}
