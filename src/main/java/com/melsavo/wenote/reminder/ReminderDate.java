/*
 * Describes one entry of the reminder date spinner. Each entry is either a fixed offset from today
 * (today, tomorrow, next week) or a custom date the user picks. Each preset entry builds a
 * midnight Calendar when it is created, while Custom stays without a date until setDate fills it.
 * The thread-local formats produce the date text and the weekday shown in the "next week" label.
 */
package com.melsavo.wenote.reminder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.milo.postNotes.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReminderDate{
    /**
     * The days offset is applied to today's date. Custom carries -1, which is never used because
     * the constructor skips Custom.
     */
    public enum Type implements Parcelable{
        Today(0, R.string.today),
        Tomorrow(1, R.string.tomorrow),
        NextWeek(7, R.string.next_week),
        Custom(-1, R.string.pick_a_date);

        public static final Creator<Type> CREATOR = new ReminderDateTypeCreator();

        public final int daysOffset;
        public final int stringResourceId;

        Type(int daysOffset, int stringResourceId){
            this.daysOffset = daysOffset;
            this.stringResourceId = stringResourceId;
        }

        @Override
        public int describeContents(){
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags){
            dest.writeString(name());
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> weekDateFormat = new DayOfWeekFormat();
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ReminderDateFormat();
    private final Type type;
    private Calendar calendar;

    public ReminderDate(Type type){
        this.type = type;

        if(this.type != Type.Custom){
            calendar = Calendar.getInstance();
            // Calendar.add rolls over month and year, so NextWeek created on 28 December lands on
            // 4 January of the next year. Zeroing the time of day then gives that day's midnight.
            calendar.add(Calendar.DAY_OF_MONTH, this.type.daysOffset);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }else{
            calendar = null;
        }
    }

    /**
     * A Custom entry with no chosen date formats as an empty string.
     */
    public String formatDate(){
        if(calendar != null){
            return dateFormat.get().format(calendar.getTime());
        }else{
            return "";
        }
    }

    public String getLabel(Context context){
        Resources resources = context.getResources();

        // The next-week label text takes the weekday name as a format argument. The other labels
        // are plain strings.
        if(type == Type.NextWeek){
            String dayOfWeek = weekDateFormat.get().format(calendar.getTime());
            return resources.getString(getType().stringResourceId, dayOfWeek);
        }else{
            return resources.getString(getType().stringResourceId);
        }
    }

    /**
     * The month is zero-based, as with Calendar.MONTH, so callers pass January as 0.
     */
    public boolean isDate(int year, int month, int dayOfMonth){
        boolean yearChosen = year == calendar.get(Calendar.YEAR);
        boolean monthChosen = month == calendar.get(Calendar.MONTH);
        boolean dayOfMonthChosen = dayOfMonth == calendar.get(Calendar.DAY_OF_MONTH);

        return yearChosen && monthChosen && dayOfMonthChosen;
    }

    public Calendar getCalendar(){
        return calendar;
    }

    public void setDate(int year, int month, int dayOfMonth){
        // Only Custom entries accept a new date. Calls on the fixed entries are ignored, so their
        // offsets stay as built.
        if(type != Type.Custom){
            return;
        }
        if(calendar == null){
            calendar = Calendar.getInstance();
        }
        // Setting the date and the zero time in one call, plus the milliseconds, gives the same
        // midnight form the preset entries use.
        calendar.set(year, month, dayOfMonth, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public Type getType(){
        return type;
    }
}
