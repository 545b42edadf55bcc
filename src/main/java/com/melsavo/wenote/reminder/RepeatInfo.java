/*
 * Pairs a Repeat choice with an optional reminder. The spinner adapter shows the reminder's
 * description when one is attached, and the repeat's label otherwise.
 */
package com.melsavo.wenote.reminder;

public class RepeatInfo {

    public final Repeat repeat;

    private Reminder reminder;

    public RepeatInfo(
            Repeat repeat,
            Reminder reminder) {
        this.repeat = repeat;
        this.reminder = reminder;
    }

    public Reminder getReminder() {
        return reminder;
    }

    public void setReminder(Reminder reminder) {
        this.reminder = reminder;
    }
}
