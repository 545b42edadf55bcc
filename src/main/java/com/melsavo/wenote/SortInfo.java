/*
 * The sort orders the user can pick for notes. Each one carries a numeric code, an icon, an icon
 * selector and a label resource. It is parceled by constant name and read back by SortInfoCreator.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

import com.milo.postNotes.R;

public enum SortInfo implements Parcelable {
    ModifiedTime(0, R.drawable.ic_query_builder_white_24dp, R.drawable.modified_time_icon_selector, R.string.modified_time),
    /**
     * It uses the same icon as ModifiedTime but has its own selector and label.
     */
    TrashedTime(1, R.drawable.ic_query_builder_white_24dp, R.drawable.trashed_time_icon_selector, R.string.deleted_time),
    CreatedTime(2, R.drawable.ic_query_builder_plus_white_24dp, R.drawable.created_time_icon_selector, R.string.created_time),
    Alphabet(3, R.drawable.ic_sort_by_alpha_white_24dp, R.drawable.alphabet_icon_selector, R.string.alphabet),
    Color(4, R.drawable.ic_palette_white_24dp, R.drawable.color_icon_selector, R.string.color),
    Reminder(5, R.drawable.ic_alarm_white_24dp, R.drawable.reminder_icon_selector, R.string.reminder),
    None(6, R.drawable.none_24, R.drawable.none_icon_selector, R.string.none);
    /**
     * Reads the constant back from its name, the counterpart of writeToParcel.
     */
    public final static Parcelable.Creator<SortInfo> CREATOR = new SortInfoCreator();

    /**
     * Numeric id of the sort order; the values 0 to 6 are distinct and follow declaration order.
     */
    public final int code;
    public final int iconResourceId;
    public final int iconSelectorResourceId;
    public final int stringResourceId;

    SortInfo(int code, int iconResourceId, int iconSelectorResourceId, int stringResourceId) {
        this.code = code;
        this.iconResourceId = iconResourceId;
        this.iconSelectorResourceId = iconSelectorResourceId;
        this.stringResourceId = stringResourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written, so renaming a constant breaks reading parcels written under
        // the old name.
        dest.writeString(this.name());
    }
 }
