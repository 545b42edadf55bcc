/*
 * Gives each thread its own lazily created default java.util.Calendar instance.
 */
package com.melsavo.wenote.calendar;

import java.util.Calendar;

final class CalendarInstance extends ThreadLocal<Calendar> {

  @Override
  protected Calendar initialValue() {
    return Calendar.getInstance();
  }
}
