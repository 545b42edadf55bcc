/*
 * Pair of final fields, a long time and an optional key object, usable as a map key. Equality
 * needs equal times and equal keys, with two null keys counting as equal. hashCode folds both
 * halves of time together, then mixes in the key's hash.
 */
package com.melsavo.wenote.calendar;

public class TimeKey
{
    public final long time;
    public final Object key;

    public TimeKey(long time, Object key)
    {
        this.time = time;
        this.key = key;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (o == null || TimeKey.class != o.getClass())
            return false;

        TimeKey timeKey = (TimeKey)o;

        if (time != timeKey.time)
            return false;

        return key != null ? key.equals(timeKey.key) : timeKey.key == null;
    }

    @Override
    public int hashCode()
    {
        int result = (int)(time ^ (time >>> 32));
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
