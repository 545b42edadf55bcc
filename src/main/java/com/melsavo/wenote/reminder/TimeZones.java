/*
 * Reminder date calculations get the system default time zone from here.
 */
package com.melsavo.wenote.reminder;

import org.threeten.bp.ZoneId;

public class TimeZones {
  public static ZoneId systemZone() {
    return ZoneId.systemDefault();
  }
}
