package com.melsavo.wenote.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import org.threeten.bp.DayOfWeek;

/**
 * The first day of the week option. The calendar view, the date picker and the weekly reminder
 * rules all start their week on this day. Stored in the preferences by name().
 */
public enum FirstDayOfWeek implements Parcelable {
    Sunday(DayOfWeek.SUNDAY),
    Monday(DayOfWeek.MONDAY),
    Saturday(DayOfWeek.SATURDAY);

    public static final Parcelable.Creator<FirstDayOfWeek> CREATOR = new FirstDayOfWeekCreator();

    /**
     * The weekday the week starts on. ReminderUtils.getWeekDaysStartingFrom rotates the week to
     * begin at it.
     */
    public final DayOfWeek dayOfWeek;

    FirstDayOfWeek(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // FirstDayOfWeekCreator reads the name back with valueOf.
        dest.writeString(this.name());
    }
}
