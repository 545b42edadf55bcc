/*
 * Models one tab: its Type, name, colour, icon, order, focus state, sync timestamp and uuid, and
 * parcels it. Colours and icons are stored as indexes into theme attribute arrays and resolved on
 * demand against the current Main theme style. When the colour index is unset, the stored custom
 * colour is used instead. Fixed uuid constants mark the built-in tabs, and the isOriginal checks
 * need both the matching Type and the matching uuid. The instance copy and the list copy keep the
 * uuid, so a copy still names the same tab.
 */
package com.melsavo.wenote.model;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TabInfo implements Parcelable {

    /**
     * Fixed identifiers compared by hasAllUuid, hasCalendarUuid and hasSettingsUuid to recognise
     * the built-in tabs whatever their id.
     */
    public static final String ALL_UUID = "413a9159-7cff-4da9-8af8-f23defe5ba5d";
    public static final String CALENDAR_UUID = "90df223f-e1af-44c8-a778-2f73713c9dda";
    public static final String SETTINGS_UUID = "c37d62c1-865a-4b16-acaa-35dbf5986b16";

    @SuppressWarnings("unused")
    public static final String WORK_UUID = "426d352b-561f-4fcf-8848-25ce06f34ff6";
    @SuppressWarnings("unused")
    public static final String HOME_UUID = "0f096d15-05af-461d-842e-8c62c9ae8687";

    /**
     * Index i in this array and in colorStringResourceIds describes the same colour, so both
     * arrays must keep the same length and order. colorIndex values point into this pair.
     */
    private static final int colorAttrs[] = {
            R.attr.blueTabColor,
            R.attr.greenTabColor,
            R.attr.redTabColor,
            R.attr.orangeTabColor,
            R.attr.purpleTabColor,
            R.attr.yellowTabColor,
            R.attr.cyanTabColor,
            R.attr.greyTabColor,};
    private static final int colorStringResourceIds[] = {
            R.string.blue,
            R.string.green,
            R.string.red,
            R.string.orange,
            R.string.purple,
            R.string.yellow,
            R.string.cyan,
            R.string.grey,};

    public static int getColorsAttrsLength() {
        return colorAttrs.length;
    }

    /**
     * Returns a fresh copy, so writing into the result cannot change the shared table.
     */
    public static int[] getColorStringResourceIds() {
        int[] copy = new int[colorStringResourceIds.length];
        System.arraycopy(colorStringResourceIds, 0, copy, 0, colorStringResourceIds.length);
        return copy;
    }

    /**
     * Resolves every colour attribute against the current Main theme in colorAttrs order, so the
     * result lines up with getColorStringResourceIds. One TypedValue is reused, which works
     * because data is read right after each resolve.
     */
    @SuppressLint("ResourceType")
    public static int[] getColors() {
        int[] colors = new int[colorAttrs.length];
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                WeNoteApplication.getInstance(), ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = contextThemeWrapper.getTheme();
        int length = colorAttrs.length;
        for(int i = 0; i < length; i += 1) {
            theme.resolveAttribute(colorAttrs[i], typedValue, true);
            colors[i] = typedValue.data;
        }
        return colors;
    }

    /**
     * Holds one entry, so any non-negative iconIndex resolves to the settings tab icon.
     */
    private static final int iconAttrs[] = {
            R.attr.settingsTabIcon,
    };

    public enum Type implements Parcelable {
        All(0),
        Calendar(1),
        Custom(2),
        Settings(3),
        ;

        public final int code;

        Type(int code) {
            this.code = code;
        }

        /**
         * Parcels by constant name only. The numeric code serves TabInfoTypeCodes and is not
         * written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Type> CREATOR = new TabInfoTypeCreator();
    }

    private long id;
    private final Type type;
    private String name;
    private int colorIndex;
    private int customColor;
    /**
     * Public and final, so iconIndex is fixed at construction and survives copy; there is no
     * setter.
     */
    public final int iconIndex;
    private int order;
    /**
     * transient affects only Java serialization. focused is still parcelled, copied, and compared
     * by equals and hashCode.
     */
    private transient boolean focused;
    private long syncedTimestamp;
    private final String uuid;

    /**
     * Builds a new list of per-element copies; an empty source gives an empty list.
     */
    @NonNull
    public static List<TabInfo> copy(@NonNull List<TabInfo> source) {
        List<TabInfo> copies = new ArrayList<>();

        for(TabInfo tabInfo : source) {
            copies.add(tabInfo.copy());
        }

        return copies;
    }

    @NonNull
    @SuppressLint("ResourceType")
    public static TabInfo newInstance(
            @NonNull Type type, @Nullable String name, int colorIndex, int customColor, int iconIndex) {
        return new TabInfo(type, name, colorIndex, customColor, iconIndex);
    }

    @NonNull
    @SuppressLint("ResourceType")
    public static TabInfo newInstance(
            @NonNull Type type, @Nullable String name, int colorIndex,
            int customColor, int iconIndex, @NonNull String uuid) {
        return new TabInfo(type, name, colorIndex, customColor, iconIndex, uuid);
    }

    /**
     * Tabs made through this path get a new uuid from ObjectUtils.newUuid. Use the uuid overload
     * to recreate a tab whose uuid must be kept.
     */
    private TabInfo(
            @NonNull Type type, @Nullable String name, int colorIndex,
            int customColor, int iconIndex) {
        this(type, name, colorIndex, customColor, iconIndex, ObjectUtils.newUuid());
    }

    /**
     * id, order, focused and syncedTimestamp start at their defaults of 0 and false and must be
     * set afterwards.
     */
    public TabInfo(
            @NonNull Type type, @Nullable String name, int colorIndex,
            int customColor, int iconIndex, @NonNull String uuid) {
        this.type = type;
        this.name = name;
        this.colorIndex = colorIndex;
        this.customColor = customColor;
        this.iconIndex = iconIndex;
        this.uuid = uuid;
    }

    /**
     * Goes through the constructor so the final fields are set, then copies the four fields the
     * constructor does not take. The uuid is kept, so the copy names the same tab.
     */
    @NonNull
    public TabInfo copy() {
        TabInfo tabInfo = new TabInfo(
                type, name, colorIndex, customColor, iconIndex, uuid);
        tabInfo.id = id;
        tabInfo.order = order;
        tabInfo.focused = focused;
        tabInfo.syncedTimestamp = syncedTimestamp;
        return tabInfo;
    }

    /**
     * Field order must match writeToParcel exactly: id, type, name, colorIndex, customColor,
     * iconIndex, order, focused, syncedTimestamp, uuid.
     */
    protected TabInfo(Parcel in) {
        id = in.readLong();
        type = in.readParcelable(Type.class.getClassLoader());
        name = in.readString();
        colorIndex = in.readInt();
        customColor = in.readInt();
        iconIndex = in.readInt();
        order = in.readInt();
        focused = in.readByte() != 0;
        syncedTimestamp = in.readLong();
        uuid = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(type, flags);
        dest.writeString(name);
        dest.writeInt(colorIndex);
        dest.writeInt(customColor);
        dest.writeInt(iconIndex);
        dest.writeInt(order);
        dest.writeByte((byte) (focused ? 1 : 0));
        dest.writeLong(syncedTimestamp);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        // Requires the exact class. type is compared by reference, since enum constants are
        // singletons.
        if(o == null || TabInfo.class != o.getClass()) {
            return false;
        }

        TabInfo tabInfo = (TabInfo) o;

        if(id != tabInfo.id) {
            return false;
        }

        if(colorIndex != tabInfo.colorIndex) {
            return false;
        }

        if(customColor != tabInfo.customColor) {
            return false;
        }

        if(iconIndex != tabInfo.iconIndex) {
            return false;
        }

        if(order != tabInfo.order) {
            return false;
        }

        if(focused != tabInfo.focused) {
            return false;
        }

        if(syncedTimestamp != tabInfo.syncedTimestamp) {
            return false;
        }

        if(type != tabInfo.type) {
            return false;
        }

        if(name != null ? !name.equals(tabInfo.name) : tabInfo.name != null) {
            return false;
        }

        return uuid != null ? uuid.equals(tabInfo.uuid) : tabInfo.uuid == null;
    }

    public long getId() {
        return id;
    }

    public int getCustomColor() {
        return customColor;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Decided by type alone, so a Custom tab carrying a built-in uuid is still mutable.
     * hasImmutableUuid gives the uuid-only view.
     */
    public boolean isImmutableType() {
        return (type == Type.All
                || type == Type.Calendar
                || type == Type.Settings);
    }

    /**
     * For a set index, the attribute is picked modulo the eight colours: colorIndex 10 gives 10 %
     * 8 = 2, the red tab colour of the current Main theme. The theme wrapper is rebuilt on every
     * call, so the result follows theme changes.
     */
    @SuppressLint("ResourceType")
    public int getColor() {
        // If ThemeUtils treats colorIndex as unset, the stored customColor is used directly.
        if(ThemeUtils.isColorUnset(colorIndex)) {
            return customColor;
        }

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                WeNoteApplication.getInstance(), ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = contextThemeWrapper.getTheme();
        theme.resolveAttribute(colorAttrs[colorIndex % colorAttrs.length], typedValue, true);
        return typedValue.data;
    }

    @SuppressWarnings("unused")
    public int getIconIndex() {
        return iconIndex;
    }

    /**
     * A negative iconIndex means no icon and yields 0. Otherwise the index wraps over iconAttrs,
     * and the attribute's resourceId, not its data, is returned, because a resource reference is
     * wanted rather than a value.
     */
    @SuppressLint("ResourceType")
    @SuppressWarnings("ResourceType")
    public int getIconResourceId() {
        if(iconIndex < 0) {
            return 0;
        }

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                WeNoteApplication.getInstance(), ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = contextThemeWrapper.getTheme();
        theme.resolveAttribute(iconAttrs[iconIndex % iconAttrs.length], typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * True only when the type is All and the uuid is ALL_UUID. The next two checks follow the same
     * rule for Calendar and Settings.
     */
    public boolean isOriginalAllTabInfo() {
        return type == Type.All && hasAllUuid();
    }

    public boolean isOriginalCalendarTabInfo() {
        return type == Type.Calendar && hasCalendarUuid();
    }

    public boolean isOriginalSettingsTabInfo() {
        return type == Type.Settings && hasSettingsUuid();
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    public long getSyncedTimestamp() {
        return syncedTimestamp;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setCustomColor(int customColor) {
        this.customColor = customColor;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSyncedTimestamp(long syncedTimestamp) {
        this.syncedTimestamp = syncedTimestamp;
    }

    /**
     * Covers the same ten fields that equals compares, with each long folded by XORing its halves
     * and focused counted as 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + colorIndex;
        result = 31 * result + customColor;
        result = 31 * result + iconIndex;
        result = 31 * result + order;
        result = 31 * result + (focused ? 1 : 0);
        result = 31 * result + (int) (syncedTimestamp ^ (syncedTimestamp >>> 32));
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        return result;
    }

    public boolean hasAllUuid() {
        return ALL_UUID.equals(uuid);
    }

    public boolean hasCalendarUuid() {
        return CALENDAR_UUID.equals(uuid);
    }

    public boolean hasSettingsUuid() {
        return SETTINGS_UUID.equals(uuid);
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * Looks at the uuid only, unlike isImmutableType, which looks at the type.
     */
    public boolean hasImmutableUuid() {
        return (hasAllUuid()
                || hasCalendarUuid()
                || hasSettingsUuid());
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public static final Creator<TabInfo> CREATOR = new TabInfoCreator();
}
