/*
 * Year-and-month value whose month is 1 to 12 or -1, a condition the constructor passes to
 * ObjectUtils.check. next() and previous() step one month and carry into the year, so 2020/12
 * becomes 2021/1 and 2020/1 becomes 2019/12. With month -1 they step a whole year and keep -1.
 * equals and hashCode compare both fields.
 */
package com.melsavo.wenote.calendar;

import com.melsavo.wenote.ObjectUtils;

public class YearMonth {

  public final int year;
  public final int month;

  private YearMonth(int year, int month) {
    ObjectUtils.check(month == -1 || (month >= 1 && month <= 12));
    this.year = year;
    this.month = month;
  }

  public static YearMonth of(int year, int month) {
    return new YearMonth(year, month);
  }

  public YearMonth next() {
    if (month == -1) {
      return of(year + 1, month);
    }

    int month = this.month + 1;
    if (month > 12) {
      return of(year + 1, 1);
    }
    else {
      return of(year, month);
    }
  }

  public YearMonth previous() {
    if (month == -1) {
      return of(year - 1, month);
    }

    int month = this.month - 1;
    if (month < 1) {
      return of(year - 1, 12);
    } else {
      return of(year, month);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    YearMonth other = (YearMonth) o;
    if (year != other.year) return false;
    return month == other.month;
  }

  @Override
  public int hashCode() {
    int result = year;
    result = 31 * result + month;
    return result;
  }
}
