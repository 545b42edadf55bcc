/*
 * Gives each thread its own month-and-year SimpleDateFormat in the default locale.
 */
package com.melsavo.wenote.calendar;

import java.text.SimpleDateFormat;

final class MonthYearFormat extends ThreadLocal<SimpleDateFormat> {

  @Override
  protected SimpleDateFormat initialValue() {
    return new SimpleDateFormat("MMM yyyy");
  }
}
