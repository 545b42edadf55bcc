/*
 * The note list layouts the user can pick. Each one carries a numeric code, an icon, an icon
 * selector and a label resource. It is parceled by constant name and read back by LayoutCreator.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

import com.milo.postNotes.R;

public enum Layout implements Parcelable {
    Grid(0, R.drawable.ic_view_grid_white_24dp, R.drawable.grid_icon_selector, R.string.grid),
    CompactGrid(1, R.drawable.ic_view_compact_grid_white_24dp, R.drawable.compact_grid_icon_selector, R.string.compact_grid),
    List(2, R.drawable.ic_view_agenda_white_24dp, R.drawable.list_icon_selector, R.string.list),
    CompactList(3, R.drawable.ic_view_sequential_white_24dp, R.drawable.compact_list_icon_selector, R.string.compact_list),
    StaggeredGrid(4, R.drawable.ic_view_dashboard_white_24dp, R.drawable.staggered_grid_icon_selector, R.string.staggered_grid);
    /**
     * Reads the constant back from its name, the counterpart of writeToParcel.
     */
    public static final Parcelable.Creator<Layout> CREATOR = new LayoutCreator();

    /**
     * Numeric id of the layout; the values 0 to 4 are distinct and follow declaration order.
     */
    public final int code;
    public final int iconResourceId;
    public final int iconSelectorResourceId;
    public final int stringResourceId;

    Layout(int code, int iconResourceId, int iconSelectorResourceId, int stringResourceId) {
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
