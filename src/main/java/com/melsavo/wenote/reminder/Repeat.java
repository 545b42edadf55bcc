/*
 * The repeat rules a reminder can have. Each rule holds a numeric code plus string resource ids
 * for the summary text, the drop-down label and a template for text that includes the frequency.
 * Parcelling writes the constant's name.
 */
package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

import com.milo.postNotes.R;

public enum Repeat implements Parcelable{
    /**
     * None pairs with a reminder of Type.None and has no text, so all its resource ids are 0.
     * NotRepeat is a real one-time reminder and has no template.
     */
    None(0, 0, 0, 0),
    NotRepeat(1, R.string.does_not_repeat, R.string.does_not_repeat, 0),
    Daily(2, R.string.repeats_daily, R.string.daily, R.string.repeats_daily_template),
    Weekly(3, R.string.repeats_weekly, R.string.weekly, R.string.repeats_weekly_template),
    Monthly(4, R.string.repeats_monthly, R.string.monthly, R.string.repeats_monthly_template),
    Yearly(5, R.string.repeats_yearly, R.string.yearly, R.string.repeats_yearly_template);

    public static final Creator<Repeat> CREATOR = new RepeatCreator2();

    public final int code;
    public final int stringResourceId;
    public final int dropDownStringResourceId;
    public final int templateStringResourceId;

    Repeat(int code, int stringResourceId, int dropDownStringResourceId, int templateStringResourceId){
        this.code = code;
        this.stringResourceId = stringResourceId;
        this.dropDownStringResourceId = dropDownStringResourceId;
        this.templateStringResourceId = templateStringResourceId;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // Writing the name rather than the ordinal keeps parcels readable if constants are
        // reordered.
        dest.writeString(name());
    }
}
