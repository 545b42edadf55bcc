/*
 * Week header for the calendar view that writes day labels into its cells by index and marks the
 * cell of the selected day. The constructor first reads colors from the theme. It then inflates
 * the subclass layout from getLayoutResourceId() into the bar and uses the ll_week container from
 * that layout, or the bar itself when the layout has no such id. onWeekStartChange relabels and
 * recolors the cells, and onDateSelected moves the selected state through selectedIndex.
 */
package com.melsavo.wenote.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.milo.postNotes.R;

public abstract class BaseCustomWeekBar extends WeekBar {

  private int sundayTextColor;
  /**
   * Holds a resource id rather than a color, because onWeekStartChange loads it as a color state
   * list; the other two colors hold resolved values.
   */
  private int weekBarColor;
  private int backgroundColor;
  private LinearLayout weekContainer;
  /**
   * Index of the cell now marked selected; it starts at 0, so the first onDateSelected clears cell
   * 0.
   */
  private int selectedIndex;

  public BaseCustomWeekBar(Context context) {
    super(context);

    loadThemeAttributes(context);

    // Forced left-to-right so cell index 0 stays at the left edge, matching the index-based labels
    // in right-to-left locales too.
    if (Build.VERSION.SDK_INT >= 17) {
      this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }
    // Runs inside this constructor, before subclass field initializers, so implementations must
    // not depend on their own instance fields.
    LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);

    this.weekContainer = findViewById(R.id.ll_week);
    if (this.weekContainer == null) {
      this.weekContainer = this;
    }

    this.weekContainer.setBackgroundColor(backgroundColor);
  }

  private void loadThemeAttributes(Context context) {
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = context.getTheme();

    theme.resolveAttribute(R.attr.calendarWeekSundayTextColor, typedValue, true);
    sundayTextColor = typedValue.data;

    theme.resolveAttribute(R.attr.weekBarColor, typedValue, true);
    weekBarColor = typedValue.resourceId;

    theme.resolveAttribute(R.attr.calendarBackgroundColor, typedValue, true);
    backgroundColor = typedValue.data;
  }

  /**
   * With sundayFirst 1 the index reads the array as is. With 2 it reads one entry ahead, so i=0
   * shows array[1] and i=6 wraps to array[0]. Any other value reads one entry back, so i=0 shows
   * array[6] and i=1 shows array[0].
   */
  private String getWeekdayLabel(int i, int sundayFirst) {
    String[] array = getContext().getResources().getStringArray(R.array.calendar_custom_week);
    String label;

    if (sundayFirst == 1) {
      label = array[i];
    }
    else if (sundayFirst == 2) {
      label = i == 6 ? array[0] : array[i + 1];
    }
    else {
      label = i == 0 ? array[6] : array[i - 1];
    }

    return label;
  }

  @Override
  protected void onWeekStartChange(int sundayFirst) {
    View nonselectedView;

    int childCount = this.weekContainer.getChildCount();
    for (int i = 0; i < childCount; ++i) {
      nonselectedView = this.weekContainer.getChildAt(i);
      ((TextView) nonselectedView).setText(getWeekdayLabel(i, sundayFirst));

      // The Sunday column moves with the first day of the week.
      if (i == 0 && sundayFirst == 1) {
        ((TextView) nonselectedView).setTextColor(sundayTextColor);
        continue;
      }
      if (i == 6 && sundayFirst == 2) {
        ((TextView) nonselectedView).setTextColor(sundayTextColor);
        continue;
      }
      if (i == 1 && sundayFirst == 7) {
        ((TextView) nonselectedView).setTextColor(sundayTextColor);
        continue;
      }

      ((TextView) nonselectedView).setTextColor(ResourcesCompat.getColorStateList(getResources(), weekBarColor, null));
    }
  }

  @Override
  protected void onDateSelected(Calendar calendar, int weekStart, boolean isDefaultSelect) {
    View nonselectedView = this.weekContainer.getChildAt(this.selectedIndex);
    nonselectedView.setSelected(false);

    int index = this.getViewIndexByCalendar(calendar, weekStart);
    View v = this.weekContainer.getChildAt(index);
    v.setSelected(true);
    this.selectedIndex = index;
  }

  public abstract int getLayoutResourceId();
}
