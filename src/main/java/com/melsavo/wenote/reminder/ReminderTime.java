/*
 * Describes one entry of the reminder time spinner. Each entry is either a fixed time of day
 * (morning, afternoon, evening, night) or a custom time the user picks. Custom starts at hour and
 * minute -1, meaning not chosen yet. formatTime shows the time in 12- or 24-hour form, following
 * the app option.
 */
package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReminderTime{
    public enum Type implements Parcelable{
        Morning(8, 0, R.string.morning),
        Afternoon(13, 0, R.string.afternoon),
        Evening(18, 0, R.string.evening),
        Night(20, 0, R.string.night),
        /**
         * Hour and minute -1 mark "no time chosen yet"; isTime and formatTime check for this.
         */
        Custom(-1, -1, R.string.pick_a_time);

        public static final Creator<Type> CREATOR = new ReminderTimeTypeCreator();

        public final int hourOfDay;
        public final int minute;
        public final int stringResourceId;

        Type(int hourOfDay, int minute, int stringResourceId){
            this.hourOfDay = hourOfDay;
            this.minute = minute;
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
    } // end enum Type

    /**
     * Each thread gets its own format, because SimpleDateFormat is not thread-safe.
     */
    private static final ThreadLocal<SimpleDateFormat> timeFormat12h = new TwelveHourTimeFormat();
    private static final ThreadLocal<SimpleDateFormat> timeFormat24h = new TwentyFourHourTimeFormat();

    private final Type type;
    private int hour;
    private int minute;

    public ReminderTime(Type type){
        this.type = type;
        this.hour = this.type.hourOfDay;
        this.minute = this.type.minute;
    }

    public int getHour(){
        return hour;
    }

    public int getMinute(){
        return minute;
    }

    /**
     * An entry with no chosen time never matches, so Custom is never picked as the match for an
     * existing time.
     */
    public boolean isTime(int hour, int minute){
        if((this.hour == -1) || (this.minute == -1)){
            return false;
        }
        boolean hourChosen = this.hour == hour;
        boolean minuteChosen = this.minute == minute;

        return hourChosen && minuteChosen;
    }

    public void setTime(int hour, int minute){
        // Only Custom entries accept a new time. The fixed entries keep the hour and minute from
        // their enum constant.
        if(type != Type.Custom){
            return;
        }
        this.hour = hour;
        this.minute = minute;
    }

    public Type getType(){
        return type;
    }

    /**
     * Only the time of day is used, on today's date. Evening, for example, gives 18:00, or the
     * 12-hour form when that clock is selected. An unset Custom entry gives an empty string.
     */
    public String formatTime(){
        if((hour == -1) || (minute == -1)){
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if(WeNoteOptions.is24HourClock()){
            return timeFormat24h.get().format(calendar.getTime());
        }else{
            return timeFormat12h.get().format(calendar.getTime());
        }
    }
}
