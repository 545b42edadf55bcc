/*
 * Holds the text of a section header and a flag saying whether that section's items are shown; it
 * is compared by both fields and passed through a Parcel. ChecklistDiffCallback counts
 * sub-checklist rows only when the flag is true, and compares two instances to decide whether a
 * sub-header row changed.
 */
package com.melsavo.wenote.checklist;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderInfo implements Parcelable
{
    public static final Parcelable.Creator<HeaderInfo> CREATOR = new HeaderInfoCreator();

    private boolean itemVisible;
    private String text;

    /**
     * Reads the text and then the flag, the same order in which writeToParcel writes them; the two
     * must stay in step.
     */
    protected HeaderInfo(Parcel in)
    {
        this.text = in.readString();
        this.itemVisible = in.readByte() != 0;
    }

    private HeaderInfo(String text, boolean itemVisible)
    {
        this.text = text;
        this.itemVisible = itemVisible;
    }

    public static HeaderInfo newInstance(String text, boolean itemVisible)
    {
        return new HeaderInfo(text, itemVisible);
    }

    public HeaderInfo copy()
    {
        // Returns a new object, so setText or setItemVisible on the copy leaves the original
        // unchanged.
        return new HeaderInfo(this.text, this.itemVisible);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null || HeaderInfo.class != obj.getClass())
        {
            return false;
        }

        HeaderInfo headerInfo = (HeaderInfo) obj;
        return (this.itemVisible == headerInfo.itemVisible &&
            (this.text != null ? this.text.equals(headerInfo.text) : headerInfo.text == null));
    }

    public String getText()
    {
        return text;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal headers hash equally.
        int result = (this.text != null ? this.text.hashCode() : 0);
        result = 31 * result + (this.itemVisible ? 1 : 0);

        return result;
    }

    public boolean isItemVisible()
    {
        return itemVisible;
    }

    public void setItemVisible(boolean itemVisible)
    {
        this.itemVisible = itemVisible;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.text);
        dest.writeByte((byte) (this.itemVisible ? 1 : 0));
    }
}
