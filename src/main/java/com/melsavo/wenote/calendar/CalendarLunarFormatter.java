/*
 * Builds the short lunar-date label for a calendar day and holds one shared executor. lunarText
 * returns null when the lunar option is off. Otherwise it looks up month and day names from
 * resource string arrays, adding a leap prefix when the lunar month equals the leap month.
 */
package com.melsavo.wenote.calendar;

import android.content.res.Resources;

import com.haibin.calendarview.Calendar;
import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalendarLunarFormatter {

  /**
   * A single worker thread, so submitted tasks run one at a time in submission order.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static String lunarText(Calendar calendar) {

    String result = null;
    if (WeNoteOptions.isShowLunarCalendar()) {
      Calendar calendarLunar = calendar.getLunarCalendar();

      int lunarDay = calendarLunar.getDay();
      int lunarMonth = calendarLunar.getMonth();
      boolean isLeap = calendarLunar.getLeapMonth() == lunarMonth;
      Resources resources = WeNoteApplication.getInstance().getResources();
      String[] monthString = resources.getStringArray(R.array.lunar_first_of_month);
      String[] nameArray = resources.getStringArray(R.array.lunar_str);

      // Month and day are 1-based, so one is subtracted before indexing: lunar month 3, day 15
      // reads monthString[2] and nameArray[14].
      if (isLeap) {
        result = resources.getString(R.string.leap) + monthString[lunarMonth - 1] + nameArray[lunarDay - 1];
      } else {
        result = monthString[lunarMonth - 1] + nameArray[lunarDay - 1];
      }
    }

    return result;
  }

  public static ExecutorService getExecutor() {
    return executor;
  }
}
