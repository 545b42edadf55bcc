/*
 * A checklist entry holds a fixed id, its text and its checked state, plus screen state:
 * visibility, saved focus and a version counter. All of these take part in equals and hashCode and
 * travel through a Parcel. copy builds a new object with the same values, and the static copy does
 * that for each element of a list.
 */
package com.melsavo.wenote.checklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsavo.wenote.ui.Focused;

import java.util.ArrayList;
import java.util.List;

public class Checklist implements Parcelable
{
    public static final Parcelable.Creator<Checklist> CREATOR = new ChecklistCreator();

    private final long id;
    private String text;
    private boolean checked;
    /**
     * These three are transient, so Java serialization skips them, yet writeToParcel writes them
     * and the Parcel constructor reads them back.
     */
    private transient boolean visible;
    private transient Focused focused;
    private transient long version;

    public Checklist(long id, String text, boolean checked)
    {
        this.id = id;
        this.text = text;
        this.checked = checked;
    }

    /**
     * Reads the fields in the exact order that writeToParcel writes them: id, text, checked,
     * visible, focused, version. Changing one order without the other misreads every later field.
     */
    protected Checklist(Parcel in)
    {
        id = in.readLong();
        text = in.readString();
        checked = in.readByte() != 0;
        visible = in.readByte() != 0;
        focused = in.readParcelable(Focused.class.getClassLoader());
        version = in.readLong();
    }

    public static List<Checklist> copy(List<Checklist> checklists)
    {
        List<Checklist> result = new ArrayList<>();
        // Each element is copied with copy(), so setting text, checked, visible or version on the
        // result leaves the input list unchanged; a null element throws NullPointerException.
        for (Checklist checklist : checklists)
        {
            result.add(checklist.copy());
        }

        return result;
    }

    public Checklist copy()
    {
        Checklist copy = new Checklist(this.id, this.text, this.checked);
        copy.visible = this.visible;
        // The same Focused reference is assigned to both objects rather than a new one.
        copy.focused = this.focused;
        copy.version = this.version;

        return copy;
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

        if (obj == null || Checklist.class != obj.getClass())
        {
            return false;
        }

        Checklist checklist = (Checklist) obj;
        // Because visible, focused and version are compared, toggling visibility or calling
        // increaseVersion makes an otherwise identical item unequal. ChecklistDiffCallback.areContentsTheSame(int,
        // int) then reports that row as changed.
        return (this.id == checklist.id &&
                this.checked == checklist.checked &&
                this.visible == checklist.visible &&
                this.version == checklist.version &&
                (this.text != null ? this.text.equals(checklist.text) : checklist.text == null) &&
                (this.focused != null ? this.focused.equals(checklist.focused) : checklist.focused == null));
    }

    public Focused getFocused()
    {
        return this.focused;
    }

    public long getId()
    {
        return id;
    }

    public String getText()
    {
        return text;
    }

    public long getVersion()
    {
        return version;
    }

    @Override
    public int hashCode()
    {
        // Folds each long into an int by XOR of its high and low halves, then combines the same
        // fields that equals compares using the 31 multiplier, so equal items hash equally.
        int result = (int) (this.id ^ (this.id >>> 32));
        result = 31 * result + (this.text != null ? this.text.hashCode() : 0);
        result = 31 * result + (this.checked ? 1 : 0);
        result = 31 * result + (this.visible ? 1 : 0);
        result = 31 * result + (this.focused != null ? this.focused.hashCode() : 0);
        result = 31 * result + (int) (this.version ^ (this.version >>> 32));

        return result;
    }

    public void increaseVersion()
    {
        this.version += 1;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public void setFocused(Focused focused)
    {
        this.focused = focused;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    @Override
    public String toString()
    {
        // Renders a plain-text checkbox line and treats null text as empty; for example, checked
        // text Milk gives "[x] Milk", and unchecked null text gives "[ ] " with a trailing space.
        return checked ? "[x] " + (text == null ? "" : text) : "[ ] " + (text == null ? "" : text);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        // The Parcel constructor reads this back with Focused's class loader.
        dest.writeParcelable(focused, flags);
        dest.writeLong(version);
    }
}
