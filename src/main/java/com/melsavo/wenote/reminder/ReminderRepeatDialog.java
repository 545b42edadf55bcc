/*
 * Lets the user edit the repeat settings of a date-time reminder on a working copy, then hands the
 * result to the target fragment when Save is pressed. onCreateDialog loads the copy from the
 * arguments or from saved state and fills in defaults. It then inflates and wires the views,
 * attaching spinner listeners and the frequency watcher through post so the initial selection and
 * text are applied first. Day toggles, spinners and the end-date callback write into the copy and
 * recheck the Save button. onResume installs the Save handler, which passes the copy through
 * normalizeReminder to clear fields the chosen mode does not use.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.DayOfWeekBitwise;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

import java.util.List;

public class ReminderRepeatDialog extends DialogFragment implements DateSetCallback {

  /**
   * Takes focus after the keyboard is hidden, so focus leaves the frequency field.
   */
  @Nullable FrameLayout dummyFrameLayout;
  @Nullable private Spinner repeatSpinner;
  private TextView frequencyLabel;
  private TextView frequencyUnitText;
  @Nullable private EditText frequencyEditText;
  @Nullable private LinearLayout weekGroup;
  @Nullable private LinearLayout weekGroup2;
  @Nullable private Switch repeatSwitch;
  @Nullable private Spinner endSpinner;
  @Nullable private TextView endTextView;
  @Nullable private RepeatSpinnerAdapter repeatAdapter;
  @Nullable private EndSpinnerAdapter endAdapter;

  private int primaryTextColor;
  private int disabledTextColor;

  /**
   * End time offered for an end date. It starts as the reminder's own end, or one month after the
   * reminder; onDateChosen overwrites it, and it is saved across recreation.
   */
  long defaultEndTimestamp;
  /**
   * The copy this dialog edits in place; each toggle, the date callback and normalizeReminder
   * change this object.
   */
  Reminder reminder;

  /**
   * Indexed by position in weekDays, not by DayOfWeek ordinal; slots 4 to 6 are filled from
   * weekGroup in the wide layout and from weekGroup2 in the narrow one.
   */
  private final ToggleButton[] dayToggleButtons = new ToggleButton[7];
  /**
   * Week days ordered from the user's first day of week; setupWeekButtons reads it by index 0 to
   * 6.
   */
  private final List<DayOfWeek> weekDays =
      ReminderUtils.getWeekDaysStartingFrom(WeNoteOptions.INSTANCE.getFirstDayOfWeek());
  /**
   * Set by setupWeekButtons. It decides whether weekGroup2 is shown for weekly repeats and whether
   * onResume widens the window.
   */
  private boolean wideLayout = true;

  /**
   * The reminder travels in the arguments bundle; the dialog reads it back in onCreateDialog().
   */
  public static ReminderRepeatDialog newInstance(Reminder reminder) {
    ReminderRepeatDialog f = new ReminderRepeatDialog();
    Bundle b = new Bundle();
    // The key must match the one read in onCreateDialog.
    b.putParcelable("INTENT_EXTRA_REMINDER", reminder);
    f.setArguments(b);
    return f;
  }

  /**
   * With the switch off, Save is always enabled. With it on, a frequency of zero or less disables
   * Save, and so does a weekly repeat with no day chosen; for example, clearing the last day
   * toggle in weekly mode disables Save.
   */
  final void updateSaveButton() {
    boolean shouldEnable = true;
    if (repeatSwitch.isChecked()) {
      @NonNull Repeat repeat = reminder.getRepeat();
      int repeatFrequency = reminder.getRepeatFrequency();
      @NonNull DayOfWeekBitwise dayOfWeekBitwise = reminder.getDayOfWeekBitwise();
      if (repeatFrequency <= 0) {
        shouldEnable = false;
      }

      if (repeat == Repeat.Weekly
          && dayOfWeekBitwise.equals(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE)) {
        shouldEnable = false;
      }
    }

    Button b = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    b.setEnabled(shouldEnable);
  }

  /**
   * Fills values so the controls show a usable repeat even for a non-repeating reminder: NotRepeat
   * becomes Daily, frequency 0 becomes 1, and an empty day set gets the weekday of the reminder's
   * timestamp in the system zone. A negative frequency is left as it is. If the switch stays off,
   * normalizeReminder clears these values again on save.
   */
  private void applyDefaults() {
    if (reminder.getRepeat() == Repeat.NotRepeat) {
      reminder.setRepeat(Repeat.Daily);
    }

    if (reminder.getRepeatFrequency() == 0) {
      reminder.setRepeatFrequency(1);
    }

    if (reminder.getDayOfWeekBitwise().equals(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE)) {
      @NonNull
      DayOfWeek day = LocalDateTime.ofInstant(Instant.ofEpochMilli(reminder.getTimestamp()), TimeZones.systemZone()).getDayOfWeek();
      reminder.setDayOfWeekBitwise(reminder.getDayOfWeekBitwise().on(day));
    }
  }

  /**
   * Requires a DateTime reminder with a positive timestamp. With the switch off, every repeat
   * field is reset. Daily, monthly and yearly repeats drop the day bits. A weekly repeat keeps its
   * bits unless the only day set is the reminder's own weekday.
   */
  private Reminder normalizeReminder() {
    ObjectUtils.check(reminder.getType() == Reminder.Type.DateTime);
    ObjectUtils.check(reminder.getTimestamp() > 0);
    if (!repeatSwitch.isChecked()) {
      reminder.setRepeat(Repeat.NotRepeat);
      reminder.setEndTimestamp(0);
      reminder.setRepeatFrequency(0);
      reminder.setDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
      return reminder;
    }

    Repeat repeat = reminder.getRepeat();
    if (repeat == Repeat.Daily) {
      reminder.setDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
      return reminder;
    } else if (repeat == Repeat.Weekly) {
      @NonNull ZoneId zone = TimeZones.systemZone();
      @NonNull
      DayOfWeek today = Instant.ofEpochMilli(reminder.getTimestamp()).atZone(zone).getDayOfWeek();

      int trueCount = 0;
      boolean todayIsTrue = false;
      // Counting stops once two days are found. For a Monday reminder with Monday and Wednesday
      // set, the count reaches 2 at Wednesday and the bits are kept; with only Monday set, the
      // count is 1 with todayIsTrue, so the bits are cleared.
      for (@NonNull
      DayOfWeek day : DayOfWeek.values()) {
        if (reminder.getDayOfWeekBitwise().isOn(day)) {
          ++trueCount;

          if (today == day) {
            todayIsTrue = true;
          }
        }

        if (trueCount > 1) {
          break;
        }
      }

      // Only the reminder's own day selected: no explicit week days are needed.
      if (trueCount == 1 && todayIsTrue) {
        reminder.setDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
      }

      return reminder;
    } else if (repeat == Repeat.Monthly) {
      reminder.setDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
      return reminder;
    } else if (repeat == Repeat.Yearly) {
      reminder.setDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
      return reminder;
    } else {
      // Reached for any Repeat value other than the four handled; the null return follows that
      // check.
      ObjectUtils.check(false);
      return null;
    }
  }

  /**
   * Each of dialog, window and decor view may be absent, for example before the dialog exists; the
   * method then does nothing.
   */
  final void hideKeyboard() {
    @Nullable Dialog dialog = getDialog();
    if (dialog == null) {
      return;
    }

    Window window = dialog.getWindow();
    if (window == null) {
      return;
    }

    View view = window.getDecorView();
    if (view == null) {
      return;
    }

    ObjectUtils.hideKeyboard(view);
  }

  /**
   * Without an existing end, the default is the last instant of the day one month after the
   * reminder, in the system zone. plusMonths clamps to the month's length, so a reminder on the
   * 31st, followed by a 30-day month, ends on the 30th.
   */
  private void initDefaultEndTimestamp() {
    @NonNull ZoneId zone = TimeZones.systemZone();
    if (reminder.getEndTimestamp() > 0) {
      defaultEndTimestamp = reminder.getEndTimestamp();
    } else {
      defaultEndTimestamp = ReminderUtils.toEpochMillis(
          Instant.ofEpochMilli(reminder.getTimestamp()).atZone(zone).plusMonths(1L).toLocalDate().atTime(LocalTime.MAX).atZone(zone));
    }
  }

  /**
   * selectEndItem queues its selection before the listener is queued, so the first selection runs
   * without the listener.
   */
  private void setupEndSpinner() {
    endAdapter = new EndSpinnerAdapter(getContext());
    endSpinner.setAdapter(endAdapter);
    selectEndItem();
    endSpinner.post(() -> endSpinner.setOnItemSelectedListener(
        new EndSelectionListener(this)));
  }

  private void setupEndTextClick() {
    // The click listener receives this fragment; the chosen date comes back through onDateChosen.
    endTextView.setOnClickListener(new DateClickListener(this));
  }

  private void setupFrequencyField() {
    // Posted so the synchronous setText in updateFrequencyField, done during onCreateDialog(), runs before the
    // watcher is attached.
    frequencyEditText.post(() -> frequencyEditText.addTextChangedListener(
        new RepeatFrequencyWatcher(this)));
  }

  private void setupRepeatSpinner() {
    // Initialize repeat spinner
    repeatAdapter = new RepeatSpinnerAdapter(getContext());
    // As with the end spinner, the selection is posted before the listener, so restoring the
    // repeat mode does not reach RepeatSelectionListener.
    repeatSpinner.setAdapter(repeatAdapter);
    selectRepeatItem();
    repeatSpinner.post(() -> repeatSpinner.setOnItemSelectedListener(
        new RepeatSelectionListener(this)));
  }

  /**
   * Must run before the switch listener can fire, since that listener reads both colors.
   * resolveAttribute follows references, and tv.data is taken as the color value; the same
   * TypedValue is reused for both attributes.
   */
  private void resolveTextColors() {
    Context context = getContext();
    TypedValue tv = new TypedValue();

    Resources.Theme theme = context.getTheme();
    theme.resolveAttribute(R.attr.primaryTextColor, tv, true);
    primaryTextColor = tv.data;

    theme.resolveAttribute(R.attr.primaryTextColorDisable, tv, true);
    disabledTextColor = tv.data;
  }

  /**
   * The repeat mode picks the plural resource, and frequency both selects the plural form and is
   * substituted into it; Weekly with 2 gives the week plural formatted with 2.
   */
  void updateFrequencyText(int frequency) {
    Repeat repeat = reminder.getRepeat();
    if (repeat == Repeat.Daily) {
      String label = getResources().getQuantityString(R.plurals.day, frequency, frequency);
      frequencyUnitText.setText(label);
    } else if (repeat == Repeat.Weekly) {
      String label = getResources().getQuantityString(R.plurals.week, frequency, frequency);
      frequencyUnitText.setText(label);
    } else if (repeat == Repeat.Monthly) {
      String label = getResources().getQuantityString(R.plurals.month, frequency, frequency);
      frequencyUnitText.setText(label);
    } else if (repeat == Repeat.Yearly) {
      String label = getResources().getQuantityString(R.plurals.year, frequency, frequency);
      frequencyUnitText.setText(label);
    } else {
      ObjectUtils.check(false);
    }
  }

  private void setupSwitch() {
    // Only changes of the switch run this, so its initial checked state is not applied here.
    repeatSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      repeatSpinner.setEnabled(isChecked);
      frequencyLabel.setEnabled(isChecked);
      frequencyUnitText.setEnabled(isChecked);
      frequencyEditText.setEnabled(isChecked);
      repeatSpinner.setEnabled(isChecked);
      endSpinner.setEnabled(isChecked);
      endTextView.setEnabled(isChecked);
      ObjectUtils.setEnabledRecursive(weekGroup, isChecked);
      ObjectUtils.setEnabledRecursive(weekGroup2, isChecked);

      int color = isChecked ? primaryTextColor : disabledTextColor;
      frequencyLabel.setTextColor(color);
      frequencyUnitText.setTextColor(color);
      frequencyEditText.setTextColor(color);
      endTextView.setTextColor(color);

      updateSaveButton();
      hideKeyboard();
      dummyFrameLayout.requestFocus();
    });
  }

  /**
   * Wider than 450dp, all seven toggles sit in weekGroup and weekGroup2 is hidden. Narrower, the
   * first four days use weekGroup and the last three use weekGroup2. There, weekGroup2's fourth
   * child is INVISIBLE rather than GONE, so it still takes up space. Each toggle is checked before
   * its listener is attached, so the initial state is not written back.
   */
  private void setupWeekButtons() {
    int dayCount;
    int groupCount;

    int screenWidthDp = getResources().getConfiguration().screenWidthDp;

    if (screenWidthDp > 450) {
      dayCount = 7;
      groupCount = 0;
      wideLayout = true;

      weekGroup2.setVisibility(View.GONE);
      weekGroup2.getChildAt(3).setVisibility(View.GONE);
    } else {
      dayCount = 4;
      groupCount = 3;
      wideLayout = false;

      weekGroup2.setVisibility(View.VISIBLE);
      weekGroup2.getChildAt(3).setVisibility(View.INVISIBLE);
    }

    // i is the child index in weekGroup and j the index into weekDays; with four days, children 4
    // to 6 are hidden and j stops at 4.
    for (int i = 0, j = 0; i < 7; ++i) {
      if (i >= dayCount) {
        weekGroup.getChildAt(i).setVisibility(View.GONE);
        continue;
      }

      final DayOfWeek day = weekDays.get(j);
      dayToggleButtons[j] = (ToggleButton) weekGroup.getChildAt(i);
      dayToggleButtons[j].setTextOff(ReminderUtils.getDayName(day));
      dayToggleButtons[j].setTextOn(ReminderUtils.getDayName(day));

      dayToggleButtons[j].setChecked(reminder.getDayOfWeekBitwise().isOn(day));
      dayToggleButtons[j].setOnCheckedChangeListener((buttonView1, isChecked) -> {
        if (isChecked) {
          reminder.setDayOfWeekBitwise(reminder.getDayOfWeekBitwise().on(day));
        } else {
          reminder.setDayOfWeekBitwise(reminder.getDayOfWeekBitwise().off(day));
        }

        updateSaveButton();
      });
      ++j;
    }

    // j continues at 4, so weekGroup2's three children carry the last three week days; with
    // groupCount 0 they are all hidden.
    for (int i = 0, j = 4; i < 3; ++i) {
      if (i >= groupCount) {
        weekGroup2.getChildAt(i).setVisibility(View.GONE);
        continue;
      }

      final DayOfWeek day = weekDays.get(j);
      dayToggleButtons[j] = (ToggleButton) weekGroup2.getChildAt(i);
      dayToggleButtons[j].setTextOff(ReminderUtils.getDayName(day));
      dayToggleButtons[j].setTextOn(ReminderUtils.getDayName(day));

      dayToggleButtons[j].setChecked(reminder.getDayOfWeekBitwise().isOn(day));
      dayToggleButtons[j].setOnCheckedChangeListener((buttonView1, isChecked) -> {
        if (isChecked) {
          reminder.setDayOfWeekBitwise(reminder.getDayOfWeekBitwise().on(day));
        } else {
          reminder.setDayOfWeekBitwise(reminder.getDayOfWeekBitwise().off(day));
        }

        updateSaveButton();
      });
      ++j;
    }
  }

  /**
   * End 0 selects Forever and a positive end selects Until; a negative end matches neither, and
   * nothing is selected. The lambda needs p because i changes and cannot be captured.
   */
  private void selectEndItem() {
    int c = endAdapter.getCount();
    for (int i = 0; i < c; ++i) {
      @NonNull End item = endAdapter.getItem(i);

      if (item == End.Forever && reminder.getEndTimestamp() == 0) {
        int p = i;
        endSpinner.post(() -> endSpinner.setSelection(p, false));
        break;
      }

      if (item == End.Until && reminder.getEndTimestamp() > 0) {
        int p = i;
        endSpinner.post(() -> endSpinner.setSelection(p, false));
        break;
      }
    }
  }

  /**
   * If no adapter item equals the reminder's repeat, nothing is selected.
   */
  private void selectRepeatItem() {
    int c = repeatAdapter.getCount();
    for (int i = 0; i < c; ++i) {
      @NonNull Repeat item = repeatAdapter.getItem(i);

      if (reminder.getRepeat() == item) {
        int p = i;
        repeatSpinner.post(() -> repeatSpinner.setSelection(p, false));
        break;
      }
    }
  }

  /**
   * INVISIBLE rather than GONE keeps the row's space when no end is set.
   */
  final void updateEndText() {
    long endTimestamp = reminder.getEndTimestamp();
    if (endTimestamp == 0) {
      endTextView.setVisibility(View.INVISIBLE);
    } else {
      endTextView.setVisibility(View.VISIBLE);
      endTextView.setText(ObjectUtils.formatTimestamp(endTimestamp, false, true, true));
    }
  }

  /**
   * Setting the text fires RepeatFrequencyWatcher once it is attached; during onCreateDialog it is
   * not attached yet.
   */
  final void updateFrequencyField() {
    int frequency = reminder.getRepeatFrequency();
    frequencyEditText.setText(Integer.toString(frequency));
    updateFrequencyText(frequency);
  }

  /**
   * Reads wideLayout, so setupWeekButtons must run before this.
   */
  final void updateWeekGroupVisibility() {
    Repeat repeat = reminder.getRepeat();
    if (repeat == Repeat.Weekly) {
      if (wideLayout) {
        weekGroup.setVisibility(View.VISIBLE);
        weekGroup2.setVisibility(View.GONE);
      } else {
        weekGroup.setVisibility(View.VISIBLE);
        weekGroup2.setVisibility(View.VISIBLE);
      }
    } else {
      weekGroup.setVisibility(View.GONE);
      weekGroup2.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    final AlertDialog alertDialog = (AlertDialog) getDialog();
    if (alertDialog != null) {
      // Replaces the button's click handling after the dialog is shown, so a click no longer
      // dismisses the dialog automatically. It hides the keyboard, then dismisses through post.
      // The target is notified only if it implements ReminderChangeListener; otherwise the dialog
      // is still dismissed.
      alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
          .setOnClickListener(v -> {
            Fragment fragment = getTargetFragment();
            if (fragment instanceof ReminderChangeListener) {
              ((ReminderChangeListener) fragment).onReminderChanged(normalizeReminder());
            }
            hideKeyboard();
            dummyFrameLayout.requestFocus();
            dummyFrameLayout.post(alertDialog::dismiss);
          });

      if (wideLayout) {
        final Window window = alertDialog.getWindow();
        final View decor = window.getDecorView();

        // After layout, the window becomes the larger of its current width and 90% of the screen
        // width in pixels; for a 1200 px screen that is 1080 unless the decor is already wider.
        ObjectUtils.addLayoutCallback(decor, () -> {
          int minW = decor.getWidth();
          int minH = decor.getHeight();
          int desiredW = ObjectUtils.dpToPixelsInt(getResources().getConfiguration().screenWidthDp);

          WindowManager.LayoutParams p = new WindowManager.LayoutParams();
          p.copyFrom(window.getAttributes());
          p.width = Math.max(minW, (int) (desiredW * 0.9));
          p.height = WindowManager.LayoutParams.WRAP_CONTENT;

          window.setAttributes(p);
        });
      }
    }
  }

  @Override
  public void onDateChosen(int y, int m, int d) {
    defaultEndTimestamp =
        ReminderUtils.toEpochMillis(LocalDate.of(y, m + 1, d).atTime(LocalTime.MAX).atZone(TimeZones.systemZone()));
    reminder.setEndTimestamp(defaultEndTimestamp);
    updateEndText();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // The working copy and default end are saved here and read back in onCreateDialog(), so edits survive
    // recreation.
    outState.putParcelable("REMINDER_COPY_KEY", reminder);
    outState.putLong("DEFAULT_END_TIMESTAMP", defaultEndTimestamp);
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Runs first, before setupSwitch installs the listener that uses these colors.
    resolveTextColors();

    if (savedInstanceState == null) {
      Bundle arguments = getArguments();
      Reminder copy = arguments.getParcelable("INTENT_EXTRA_REMINDER");
      // The dialog edits what copy() returns, not the object read from the arguments; Cancel
      // therefore leaves that object untouched.
      reminder = copy.copy();
      initDefaultEndTimestamp();
    } else {
      reminder = savedInstanceState.getParcelable("REMINDER_COPY_KEY");
      // On recreation the saved copy and end are used as they are, and the default end is not
      // recomputed.
      defaultEndTimestamp = savedInstanceState.getLong("DEFAULT_END_TIMESTAMP");
    }

    // Also runs on restored state; values already set are left alone.
    applyDefaults();

    Activity activity = getActivity();
    LayoutInflater li = activity.getLayoutInflater();
    View layout = li.inflate(R.layout.repeat_info_dialog_fragment, null);

    dummyFrameLayout = (FrameLayout) layout.findViewById(R.id.dummy_frame_layout);
    repeatSwitch = (Switch) layout.findViewById(R.id.a_switch);
    repeatSpinner = (Spinner) layout.findViewById(R.id.repeat_spinner);
    frequencyLabel = (TextView) layout.findViewById(R.id.frequency_text_view0);
    frequencyUnitText = (TextView) layout.findViewById(R.id.frequency_text_view1);
    frequencyEditText = (EditText) layout.findViewById(R.id.frequency_edit_text);
    weekGroup = (LinearLayout) layout.findViewById(R.id.weekGroup);
    weekGroup2 = (LinearLayout) layout.findViewById(R.id.weekGroup2);
    endSpinner = (Spinner) layout.findViewById(R.id.end_spinner);
    endTextView = (TextView) layout.findViewById(R.id.end_text_view);

    ObjectUtils.setTypefaceRecursive(frequencyLabel, ObjectUtils.robotoRegular);
    ObjectUtils.setTypefaceRecursive(frequencyUnitText, ObjectUtils.robotoRegular);
    ObjectUtils.setTypefaceRecursive(frequencyEditText, ObjectUtils.robotoRegular);
    ObjectUtils.setTypefaceRecursive(weekGroup, ObjectUtils.robotoBold);
    ObjectUtils.setTypefaceRecursive(weekGroup2, ObjectUtils.robotoBold);
    ObjectUtils.setTypefaceRecursive(endTextView, ObjectUtils.robotoRegular);

    //
    // Basic setup
    //

    setupSwitch();
    setupRepeatSpinner();
    setupWeekButtons();
    setupFrequencyField();
    setupEndSpinner();
    setupEndTextClick();

    updateFrequencyField();
    updateWeekGroupVisibility();
    updateEndText();
    hideKeyboard();
    dummyFrameLayout.requestFocus();

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(layout);
    // An empty listener is still needed so the button exists; onResume attaches the real handler.
    builder.setPositiveButton(R.string.action_save, (dialog, id) -> {
    });
    builder.setNegativeButton(R.string.action_cancel, (dialog, id) -> dialog.cancel());
    Dialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);

    return dialog;
  }
}
