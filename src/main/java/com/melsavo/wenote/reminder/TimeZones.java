package com.melsavo.wenote.reminder;

import f.b.a.A;

/**
 * Every zone-based conversion in the repeat dialog goes through this one method, so they all use
 * the same zone.
 */
public class TimeZones {
  public static A systemZone() {
    return A.c();
  }
}
