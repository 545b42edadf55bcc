/*
 * Holds the display settings of one note list as a mutable Parcelable record. The public
 * constructor sets every field except id, which stays 0 until setId() is called. writeToParcel and
 * the Parcel constructor walk the fields in one shared order. equals() and hashCode() cover every
 * field. Object-typed fields other than name are compared by reference.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsavo.wenote.Layout;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.font.FontType;
import com.melsavo.wenote.ui.TextSize;

public class NoteListConfig implements Parcelable {
    public static final Parcelable.Creator<NoteListConfig> CREATOR = new NoteListConfigCreator();

    /**
     * Not set by the public constructor, so it defaults to 0 until setId() runs.
     */
    private long id;
    private int appWidgetId;
    private TabInfo.Type type;
    private String name;
    private int alpha;
    private FontType fontType;
    private TextSize textSize;
    private Layout layout;
    private int listViewRow;
    private int visibleAttachmentCount;
    private SortInfo sortInfo;

    public NoteListConfig(
            int appWidgetId,
            TabInfo.Type type,
            String name,
            int alpha,
            FontType fontType,
            TextSize textSize,
            Layout layout,
            int listViewRow,
            int visibleAttachmentCount,
            SortInfo sortInfo
    ) {
        this.appWidgetId = appWidgetId;
        this.type = type;
        this.name = name;
        this.alpha = alpha;
        this.fontType = fontType;
        this.textSize = textSize;
        this.layout = layout;
        this.listViewRow = listViewRow;
        this.visibleAttachmentCount = visibleAttachmentCount;
        this.sortInfo = sortInfo;
    }

    /**
     * Each read must mirror writeToParcel in order and kind, a long first and then ints, strings
     * and parcelables. Any reordering on one side alone would misread every later field.
     */
    protected NoteListConfig(Parcel in) {
        this.id = in.readLong();
        this.appWidgetId = in.readInt();
        // Each parcelable field comes back through its own type's creator, loaded with that type's
        // class loader.
        this.type = in.readParcelable(TabInfo.Type.class.getClassLoader());
        this.name = in.readString();
        this.alpha = in.readInt();
        this.fontType = in.readParcelable(FontType.class.getClassLoader());
        this.textSize = in.readParcelable(TextSize.class.getClassLoader());
        this.layout = in.readParcelable(Layout.class.getClassLoader());
        this.listViewRow = in.readInt();
        this.visibleAttachmentCount = in.readInt();
        this.sortInfo = in.readParcelable(SortInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The class must match exactly, so subclass instances are never equal.
        if (null == o || NoteListConfig.class != o.getClass()) {
            return false;
        }

        NoteListConfig other = (NoteListConfig)o;

        // Primitive fields are checked first, then the object fields.
        if (this.id != other.id) {
            return false;
        }
        if (this.appWidgetId != other.appWidgetId) {
            return false;
        }
        if (this.alpha != other.alpha) {
            return false;
        }
        if (this.listViewRow != other.listViewRow) {
            return false;
        }
        if (this.visibleAttachmentCount != other.visibleAttachmentCount) {
            return false;
        }
        // type, fontType, textSize, layout and sortInfo are compared with !=. Two configs match
        // only when they hold the very same instances of these.
        if (this.type != other.type) {
            return false;
        }
        // Null-safe: two null names are equal, and a null and a non-null name are not.
        if (this.name != null ? !this.name.equals(other.name) : other.name != null) {
            return false;
        }
        if (this.fontType != other.fontType) {
            return false;
        }
        if (this.textSize != other.textSize) {
            return false;
        }
        if (this.layout != other.layout) {
            return false;
        }
        if (this.sortInfo != other.sortInfo) {
            return false;
        }
        return true;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public FontType getFontType() {
        return fontType;
    }

    public long getId() {
        return id;
    }

    public Layout getLayout() {
        return layout;
    }

    public int getListViewRow() {
        return listViewRow;
    }

    public String getName() {
        return name;
    }

    public SortInfo getSortInfo() {
        return sortInfo;
    }

    public TextSize getTextSize() {
        return textSize;
    }

    public TabInfo.Type getType() {
        return type;
    }

    public int getVisibleAttachmentCount() {
        return visibleAttachmentCount;
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int by XOR-ing its high and low halves. For example, id
        // 0x1_00000002 gives 1 ^ 2 = 3.
        int result = (int)(id ^ (id >>> 32));
        result = 31 * result + appWidgetId;
        // type, fontType, textSize, layout and sortInfo are hashed with no null check, so a null
        // in any of them throws NullPointerException here. A null name adds 0.
        result = 31 * result + type.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + alpha;
        result = 31 * result + fontType.hashCode();
        result = 31 * result + textSize.hashCode();
        result = 31 * result + layout.hashCode();
        result = 31 * result + listViewRow;
        result = 31 * result + visibleAttachmentCount;
        result = 31 * result + sortInfo.hashCode();
        return result;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public void setFontType(FontType fontType) {
        this.fontType = fontType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public void setListViewRow(int listViewRow) {
        this.listViewRow = listViewRow;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortInfo(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    public void setTextSize(TextSize textSize) {
        this.textSize = textSize;
    }

    public void setType(TabInfo.Type type) {
        this.type = type;
    }

    public void setVisibleAttachmentCount(int visibleAttachmentCount) {
        this.visibleAttachmentCount = visibleAttachmentCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor.
        dest.writeLong(this.id);
        dest.writeInt(this.appWidgetId);
        dest.writeParcelable(this.type, flags);
        dest.writeString(this.name);
        dest.writeInt(this.alpha);
        dest.writeParcelable(this.fontType, flags);
        dest.writeParcelable(this.textSize, flags);
        dest.writeParcelable(this.layout, flags);
        dest.writeInt(this.listViewRow);
        dest.writeInt(this.visibleAttachmentCount);
        dest.writeParcelable(this.sortInfo, flags);
    }
}
