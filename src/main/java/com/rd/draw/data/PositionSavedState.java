/*
 * View saved state that keeps three positions across recreation: the selected, the selecting, and
 * the last selected. The parent state goes into the parcel first, then the three ints in a fixed
 * order. The private Parcel constructor reads them back in that same order.
 */
package com.rd.draw.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PositionSavedState extends View.BaseSavedState {
    /**
     * The system uses this to rebuild the state from a parcel during restore.
     */
    public static final Parcelable.Creator<PositionSavedState> CREATOR = new Parcelable.Creator<PositionSavedState>() {
        @Override
        public PositionSavedState createFromParcel(Parcel in) {
            return new PositionSavedState(in);
        }

        @Override
        public PositionSavedState[] newArray(int size) {
            return new PositionSavedState[size];
        }
    };
    /**
     * Each of the three positions defaults to 0 until it is set or read from a parcel.
     */
    private int selectedPosition;
    private int selectingPosition;
    private int lastSelectedPosition;

    /**
     * Used when saving; the caller wraps the view's parent state, then fills in the positions
     * through the setters.
     */
    public PositionSavedState(Parcelable superState) {
        super(superState);
    }

    private PositionSavedState(Parcel in) {
        // The parent state is read first, matching the order of writeToParcel.
        super(in);
        // Reads must follow the write order exactly; swapping two lines would swap the restored
        // values.
        this.selectedPosition = in.readInt();
        this.selectingPosition = in.readInt();
        this.lastSelectedPosition = in.readInt();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectingPosition() {
        return selectingPosition;
    }

    public void setSelectingPosition(int selectingPosition) {
        this.selectingPosition = selectingPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent state is written first so the Parcel constructor can read it first.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.selectedPosition);
        dest.writeInt(this.selectingPosition);
        dest.writeInt(this.lastSelectedPosition);
    }
}
