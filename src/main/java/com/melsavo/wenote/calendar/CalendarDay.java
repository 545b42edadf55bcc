/*
 * Day value pairing an epoch-millisecond instant with the Julian day number of its local date,
 * computed in the system zone at construction. equals and hashCode use both fields, so two
 * instances on the same day with different millis are not equal.
 */
package com.melsavo.wenote.calendar;

import com.melsavo.wenote.reminder.TimeZones;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.temporal.JulianFields;

public final class CalendarDay {

  public final long millis;
  public final int julianDay;

  public CalendarDay(long millis) {
    this.millis = millis;

    ZoneId it = TimeZones.systemZone();
    julianDay = (int)
        Instant.ofEpochMilli(this.millis)
            .atZone(it)
            .toLocalDate()
            .getLong(JulianFields.JULIAN_DAY);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CalendarDay other = (CalendarDay) o;
    if (millis != other.millis) return false;
    return julianDay == other.julianDay;
  }

  @Override
  public int hashCode() {
    int result = (int) (millis ^ (millis >>> 32));
    result = 31 * result + julianDay;
    return result;
  }
}
