/*
 * A reminder attached to a note, made of a kind, a repeat rule, a start and end timestamp, a
 * repeat frequency and a set of weekdays. It is parcelable field by field, and the enum fields are
 * written as their names. newInstance and copy run the consistency checks in the private
 * constructor. The setters only reject null, so the rules that tie fields together are checked
 * only when an instance is constructed.
 */
package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.DayOfWeekBitwise;

public class Reminder implements Parcelable{
    /**
     * Used by the platform to rebuild instances written by writeToParcel.
     */
    public static final Creator<Reminder> CREATOR = new ReminderCreator();

    private Type type;
    private Repeat repeat;
    private long timestamp;
    private long endTimestamp;
    private int repeatFrequency;
    private DayOfWeekBitwise dayOfWeekBitwise;

    public static Reminder newInstance(Type type,
                                       Repeat repeat,
                                       long timestamp,
                                       long endTimestamp,
                                       int repeatFrequency,
                                       DayOfWeekBitwise dayOfWeekBitwise){
        return new Reminder(type, repeat, timestamp, endTimestamp, repeatFrequency, dayOfWeekBitwise);
    }

    private Reminder(Type type,
                     Repeat repeat,
                     long timestamp,
                     long endTimestamp,
                     int repeatFrequency,
                     DayOfWeekBitwise dayOfWeekBitwise){
        this.type = type;
        this.repeat = repeat;
        this.timestamp = timestamp;
        this.endTimestamp = endTimestamp;
        this.repeatFrequency = repeatFrequency;
        this.dayOfWeekBitwise = dayOfWeekBitwise;

        // The checks run after the fields are assigned, so a failed check reports an object that
        // is already fully filled in.
        ObjectUtils.check(type != null);
        ObjectUtils.check(repeat != null);
        ObjectUtils.check(dayOfWeekBitwise != null);
        // None means "no reminder" and must appear in type and repeat together, for example
        // Type.None with Repeat.None and timestamp 0. A DateTime reminder needs a repeat other
        // than None and a positive timestamp.
        ObjectUtils.check((type == Type.None && repeat == Repeat.None)
                        || (type != Type.None && repeat != Repeat.None));
        ObjectUtils.check((type == Type.None && timestamp == 0)
                        || (type != Type.None && timestamp > 0));
        // Non-repeating rules must have frequency 0, and repeating ones need at least 1, for
        // example Daily with frequency 2. Which Repeat values count as non-repeating is decided by
        // ReminderUtils.isNonRepeating.
        ObjectUtils.check((ReminderUtils.isNonRepeating(repeat) && repeatFrequency == 0)
                        || (!ReminderUtils.isNonRepeating(repeat) && repeatFrequency > 0));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either method alone
     * corrupts every reminder passed between components. This path skips the constructor checks.
     */
    protected Reminder(Parcel in){
        type = in.readParcelable(Type.class.getClassLoader());
        repeat = in.readParcelable(Repeat.class.getClassLoader());
        timestamp = in.readLong();
        endTimestamp = in.readLong();
        repeatFrequency = in.readInt();
        dayOfWeekBitwise = in.readParcelable(DayOfWeekBitwise.class.getClassLoader());
    }

    /**
     * Goes through newInstance, so the copy is validated again. The copy holds the same
     * DayOfWeekBitwise reference as the original.
     */
    public Reminder copy(){
        return Reminder.newInstance(
                type,
                repeat,
                timestamp,
                endTimestamp,
                repeatFrequency,
                dayOfWeekBitwise);
    }

    public Type getType(){
        return type;
    }

    public void setType(Type type){
        ObjectUtils.check(type != null);
        this.type = type;
    }

    public Repeat getRepeat(){
        return repeat;
    }

    public void setRepeat(Repeat repeat){
        ObjectUtils.check(repeat != null);
        this.repeat = repeat;
    }

    public long getTimestamp(){
        return timestamp;
    }

    /**
     * No check here, so a caller can leave the timestamp out of step with the type until the next
     * copy() catches it.
     */
    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public long getEndTimestamp(){
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp){
        this.endTimestamp = endTimestamp;
    }

    public int getRepeatFrequency(){
        return repeatFrequency;
    }

    public void setRepeatFrequency(int repeatFrequency){
        this.repeatFrequency = repeatFrequency;
    }

    public DayOfWeekBitwise getDayOfWeekBitwise(){
        return dayOfWeekBitwise;
    }

    public void setDayOfWeekBitwise(DayOfWeekBitwise dayOfWeekBitwise){
        ObjectUtils.check(dayOfWeekBitwise != null);
        this.dayOfWeekBitwise = dayOfWeekBitwise;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeParcelable(type, flags);
        dest.writeParcelable(repeat, flags);
        dest.writeLong(timestamp);
        dest.writeLong(endTimestamp);
        dest.writeInt(repeatFrequency);
        dest.writeParcelable(dayOfWeekBitwise, flags);
    }

    /**
     * Requires the exact class, compares enums by identity and compares the weekday set by value.
     * This matches the fields hashCode mixes in.
     */
    @Override
    public boolean equals(Object obj){
        if(this == obj)
            return true;

        if(obj == null)
            return false;

        if(Reminder.class != obj.getClass())
            return false;

        Reminder o = (Reminder)obj;
        if(timestamp != o.timestamp)
            return false;
        if(endTimestamp != o.endTimestamp)
            return false;
        if(repeatFrequency != o.repeatFrequency)
            return false;
        if(type != o.type)
            return false;
        if(repeat != o.repeat)
            return false;
        if(dayOfWeekBitwise != null){
            if(!dayOfWeekBitwise.equals(o.dayOfWeekBitwise)){
                return false;
            }
        }else if(o.dayOfWeekBitwise != null){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode(){
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (repeat != null ? repeat.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, the usual way
        // to hash a long.
        result = 31 * result + (int)(timestamp ^ (timestamp >>> 32));
        result = 31 * result + (int)(endTimestamp ^ (endTimestamp >>> 32));
        result = 31 * result + repeatFrequency;
        result = 31 * result + (dayOfWeekBitwise != null ? dayOfWeekBitwise.hashCode() : 0);
        return result;
    }

    /**
     * The numeric code is kept on each constant, but parcelling writes the constant's name, so the
     * codes may be renumbered without breaking parcels.
     */
    public enum Type implements Parcelable{
        None(0),
        DateTime(1),
        PinToStatusBar(2);

        public static final Creator<Type> CREATOR = new ReminderTypeCreator();

        public final int code;

        Type(int code){
            this.code = code;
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
} // end class Reminder
