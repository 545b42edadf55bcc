/*
 * Holds one note's content, color choice, flags, reminder schedule and timestamps, and lets it be
 * passed through an Android Parcel. Colors are not stored as values: a palette index is mapped to
 * a theme attribute and resolved against the current Main theme each time, with lookup tables
 * giving the matching scheme, widget title bar and highlight variants. Derived text (decrypted
 * body, parsed checklists, rich-text renderings, sort text) is built lazily into caches. Setters
 * that change an input of a cache clear it, so the next getter rebuilds it. A plain body read goes
 * through decryption first whenever the note is locked.
 */
package com.melsavo.wenote.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.checklist.Checklist;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.Repeat;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class PlainNote implements Parcelable {
    /**
     * Palette of the 12 note colors as theme attributes; colorIndex selects from it, reduced
     * modulo its length. It is also the key set for the three maps below, so every entry here
     * needs a mapping in each map.
     */
    private static final int[] colorAttrs = {
            R.attr.whiteNoteColor, R.attr.redNoteColor, R.attr.orangeNoteColor, R.attr.yellowNoteColor, R.attr.darkBlueNoteColor,
            R.attr.blueNoteColor, R.attr.tealNoteColor, R.attr.greenNoteColor, R.attr.purpleNoteColor, R.attr.pinkNoteColor,
            R.attr.brownNoteColor, R.attr.greyNoteColor};

    /**
     * Maps a base note color attribute to its scheme color attribute. SparseIntArray.get returns 0
     * for a key it lacks, which resolveAttribute would then be asked to resolve.
     */
    private static final SparseIntArray schemeColorMap = new SparseIntArray();
    /**
     * Maps a base note color attribute to the attribute for a widget title bar drawn in that
     * color.
     */
    private static final SparseIntArray widgetTitleBarColorMap = new SparseIntArray();
    /**
     * Maps a base note color attribute to its highlight color attribute, read by
     * getHighlightColor.
     */
    private static final SparseIntArray highlightColorMap = new SparseIntArray();

    static {
        schemeColorMap.put(R.attr.whiteNoteColor, R.attr.whiteNoteSchemeColor);
        schemeColorMap.put(R.attr.redNoteColor, R.attr.redNoteSchemeColor);
        schemeColorMap.put(R.attr.orangeNoteColor, R.attr.orangeNoteSchemeColor);
        schemeColorMap.put(R.attr.yellowNoteColor, R.attr.yellowNoteSchemeColor);
        schemeColorMap.put(R.attr.darkBlueNoteColor, R.attr.darkBlueNoteSchemeColor);
        schemeColorMap.put(R.attr.blueNoteColor, R.attr.blueNoteSchemeColor);
        schemeColorMap.put(R.attr.tealNoteColor, R.attr.tealNoteSchemeColor);
        schemeColorMap.put(R.attr.greenNoteColor, R.attr.greenNoteSchemeColor);
        schemeColorMap.put(R.attr.purpleNoteColor, R.attr.purpleNoteSchemeColor);
        schemeColorMap.put(R.attr.pinkNoteColor, R.attr.pinkNoteSchemeColor);
        schemeColorMap.put(R.attr.brownNoteColor, R.attr.brownNoteSchemeColor);
        schemeColorMap.put(R.attr.greyNoteColor, R.attr.greyNoteSchemeColor);

        widgetTitleBarColorMap.put(R.attr.whiteNoteColor, R.attr.whiteNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.redNoteColor, R.attr.redNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.orangeNoteColor, R.attr.orangeNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.yellowNoteColor, R.attr.yellowNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.darkBlueNoteColor, R.attr.darkBlueNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.blueNoteColor, R.attr.blueNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.tealNoteColor, R.attr.tealNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.greenNoteColor, R.attr.greenNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.purpleNoteColor, R.attr.purpleNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.pinkNoteColor, R.attr.pinkNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.brownNoteColor, R.attr.brownNoteWidgetTitleBarColor);
        widgetTitleBarColorMap.put(R.attr.greyNoteColor, R.attr.greyNoteWidgetTitleBarColor);

        highlightColorMap.put(R.attr.whiteNoteColor, R.attr.whiteNoteHighlightColor);
        highlightColorMap.put(R.attr.redNoteColor, R.attr.redNoteHighlightColor);
        highlightColorMap.put(R.attr.orangeNoteColor, R.attr.orangeNoteHighlightColor);
        highlightColorMap.put(R.attr.yellowNoteColor, R.attr.yellowNoteHighlightColor);
        highlightColorMap.put(R.attr.darkBlueNoteColor, R.attr.darkBlueNoteHighlightColor);
        highlightColorMap.put(R.attr.blueNoteColor, R.attr.blueNoteHighlightColor);
        highlightColorMap.put(R.attr.tealNoteColor, R.attr.tealNoteHighlightColor);
        highlightColorMap.put(R.attr.greenNoteColor, R.attr.greenNoteHighlightColor);
        highlightColorMap.put(R.attr.purpleNoteColor, R.attr.purpleNoteHighlightColor);
        highlightColorMap.put(R.attr.pinkNoteColor, R.attr.pinkNoteHighlightColor);
        highlightColorMap.put(R.attr.brownNoteColor, R.attr.brownNoteHighlightColor);
        highlightColorMap.put(R.attr.greyNoteColor, R.attr.greyNoteHighlightColor);
    }

    /**
     * Display names for the palette, in the same order as colorAttrs, so entry i names the color
     * at index i; both arrays hold 12 entries.
     */
    private static final int[] colorStringResourceIds = {
            R.string.white, R.string.red, R.string.orange, R.string.yellow, R.string.dark_blue,
            R.string.blue, R.string.teal, R.string.green, R.string.purple, R.string.pink,
            R.string.brown, R.string.grey};

    /**
     * Hands out a fresh copy so callers cannot change the shared static array that other callers
     * read.
     */
    public static int[] getColorStringResourceIds() {
        int[] result = new int[colorStringResourceIds.length];
        System.arraycopy(colorStringResourceIds, 0, result, 0, colorStringResourceIds.length);
        return result;
    }

    /**
     * Resolves every palette color against the current Main theme, giving one packed color per
     * colorAttrs entry in palette order. A ContextThemeWrapper is built each call, so the result
     * follows a theme switch without a restart.
     */
    public static int[] getColors() {
        int[] result = new int[colorAttrs.length];

        ContextThemeWrapper mainTheme = new ContextThemeWrapper(
                WeNoteApplication.getInstance(),
                ThemeUtils.getCurrentThemeStyle(ThemeType.Main));

        // One TypedValue is reused across the loop; each resolveAttribute call overwrites it
        // before data is read.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mainTheme.getTheme();
        for (int i = 0, size = colorAttrs.length; i < size; ++i) {
            // resolveRefs true follows attribute references down to the final value, so data holds
            // the color itself rather than a reference id.
            theme.resolveAttribute(colorAttrs[i], typedValue, true);
            result[i] = typedValue.data;
        }

        return result;
    }

    /**
     * Same loop as getColors, but each base attribute is first swapped for its scheme variant
     * through schemeColorMap, so index i still lines up with colorAttrs[i].
     */
    public static int[] getSchemeColors() {
        int[] result = new int[colorAttrs.length];

        ContextThemeWrapper mainTheme = new ContextThemeWrapper(
                WeNoteApplication.getInstance(),
                ThemeUtils.getCurrentThemeStyle(ThemeType.Main));

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mainTheme.getTheme();
        for (int i = 0, size = colorAttrs.length; i < size; ++i) {
            theme.resolveAttribute(schemeColorMap.get(colorAttrs[i]), typedValue, true);
            result[i] = typedValue.data;
        }

        return result;
    }

    /**
     * Final identity string, fixed at construction; it is written to parcels and counted in equals
     * and hashCode.
     */
    private final String uuid;

    private long id;
    private String label;
    private String title;
    private String body;
    private Type type;
    /**
     * Palette index into colorAttrs; when ThemeUtils.isColorUnset reports it unset, customColor is
     * used instead.
     */
    private int colorIndex;
    private int customColor;
    private boolean locked;
    private boolean pinned;
    private boolean checked;
    private String theme;
    private boolean archived;
    private boolean trashed;
    private int order;
    private String key;

    /**
     * Search text attached to the note; unlike searchedKeyword it is a non-transient field, and
     * changing it clears the rich-text caches.
     */
    private String searchedString;

    private Reminder.Type reminderType;
    private long reminderTimestamp;
    private Repeat reminderRepeat;
    private long reminderEndTimestamp;
    private long reminderActiveTimestamp;
    private long reminderLastTimestamp;
    private int reminderRepeatFrequency;
    private DayOfWeekBitwise reminderDayOfWeekBitwise;

    private long createdTimestamp;
    private long modifiedTimestamp;
    private long trashedTimestamp;
    private long syncedTimestamp;

    /**
     * The transient fields are left out of Java serialization; the volatile caches publish their
     * latest reference to other threads. searchedKeyword and cachedChecklists are still written to
     * parcels.
     */
    private transient String searchedKeyword;
    private transient volatile String cachedPlainBody;
    private transient volatile String cachedPlainBodyForSorting;
    private transient volatile Integer cachedColor;
    private transient volatile SpannableStringBuilder cachedTitleAsRichText;
    private transient volatile SpannableStringBuilder cachedPlainBodyAsRichText;
    /**
     * Option value that cachedPlainBodyAsRichText was built with; a different current option
     * forces a rebuild.
     */
    private transient volatile boolean cachedMoveCheckedItemToBottom;
    private transient volatile Integer cachedColorForSingleLine;
    private transient volatile SpannableStringBuilder cachedPlainBodyAsRichTextForSingleLine;
    private transient volatile boolean cachedMoveCheckedItemToBottomForSingleLine;
    private transient volatile List<Checklist> cachedChecklists;

    /**
     * Creates a note with a newly generated uuid from ObjectUtils.newUuid.
     */
    public PlainNote() {
        this(ObjectUtils.newUuid());
    }

    /**
     * Starts the reminder fields at their "none" values, so a note without a reminder has a
     * non-null type, repeat and day-of-week value. Other fields keep Java defaults: colorIndex 0,
     * type null, all flags false.
     */
    public PlainNote(String uuid) {
        this.uuid = uuid;
        this.reminderType = Reminder.Type.None;
        this.reminderRepeat = Repeat.None;
        this.reminderTimestamp = 0;
        this.reminderEndTimestamp = 0;
        this.reminderActiveTimestamp = 0;
        this.reminderLastTimestamp = 0;
        this.reminderRepeatFrequency = 0;
        this.reminderDayOfWeekBitwise = DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel has no field names, so
     * adding, removing or reordering a field on one side alone shifts every later read.
     */
    protected PlainNote(Parcel in) {
        this.id = in.readLong();
        this.label = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.type = in.readParcelable(Type.class.getClassLoader());
        this.colorIndex = in.readInt();
        this.customColor = in.readInt();
        // Booleans travel as single bytes; any non-zero byte reads back as true.
        this.locked = in.readByte() != 0;
        this.pinned = in.readByte() != 0;
        this.checked = in.readByte() != 0;
        this.theme = in.readString();
        this.archived = in.readByte() != 0;
        this.trashed = in.readByte() != 0;
        this.order = in.readInt();
        this.key = in.readString();
        this.searchedString = in.readString();
        this.reminderType = in.readParcelable(Reminder.Type.class.getClassLoader());
        this.reminderTimestamp = in.readLong();
        this.reminderRepeat = in.readParcelable(Repeat.class.getClassLoader());
        this.reminderEndTimestamp = in.readLong();
        this.reminderActiveTimestamp = in.readLong();
        this.reminderLastTimestamp = in.readLong();
        this.reminderRepeatFrequency = in.readInt();
        this.reminderDayOfWeekBitwise = in.readParcelable(DayOfWeekBitwise.class.getClassLoader());
        this.createdTimestamp = in.readLong();
        this.modifiedTimestamp = in.readLong();
        this.trashedTimestamp = in.readLong();
        this.syncedTimestamp = in.readLong();
        this.uuid = in.readString();
        this.searchedKeyword = in.readString();

        // A leading flag byte tells whether a checklist list follows, so a null cache stays null
        // after a round trip instead of becoming an empty list.
        if (in.readByte() == 0) {
            cachedChecklists = null;
        } else {
            cachedChecklists = new ArrayList<>();
            in.readTypedList(cachedChecklists, Checklist.CREATOR);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all stored fields plus searchedKeyword and the parsed checklists; the other caches
     * are not sent and are rebuilt on demand by the receiver.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.label);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeParcelable(this.type, flags);
        dest.writeInt(this.colorIndex);
        dest.writeInt(this.customColor);
        dest.writeByte((byte)(this.locked ? 1 : 0));
        dest.writeByte((byte)(this.pinned ? 1 : 0));
        dest.writeByte((byte)(this.checked ? 1 : 0));
        dest.writeString(this.theme);
        dest.writeByte((byte)(this.archived ? 1 : 0));
        dest.writeByte((byte)(this.trashed ? 1 : 0));
        dest.writeInt(this.order);
        dest.writeString(this.key);
        dest.writeString(this.searchedString);
        dest.writeParcelable(this.reminderType, flags);
        dest.writeLong(this.reminderTimestamp);
        dest.writeParcelable(this.reminderRepeat, flags);
        dest.writeLong(this.reminderEndTimestamp);
        dest.writeLong(this.reminderActiveTimestamp);
        dest.writeLong(this.reminderLastTimestamp);
        dest.writeInt(this.reminderRepeatFrequency);
        dest.writeParcelable(this.reminderDayOfWeekBitwise, flags);
        dest.writeLong(this.createdTimestamp);
        dest.writeLong(this.modifiedTimestamp);
        dest.writeLong(this.trashedTimestamp);
        dest.writeLong(this.syncedTimestamp);
        dest.writeString(this.uuid);
        dest.writeString(this.searchedKeyword);

        // Writes 0 for no list, else 1 followed by the typed list, matching the flag check in the
        // Parcel constructor.
        if (cachedChecklists == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(cachedChecklists);
        }
    }

    /**
     * Field-by-field equality over all stored fields plus searchedKeyword; the other caches are
     * ignored. Requires the exact class PlainNote, so a subclass instance never equals a
     * PlainNote.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || PlainNote.class != o.getClass()) {
            return false;
        }

        PlainNote plainNote = (PlainNote) o;

        // Primitive fields are compared first because they are cheap, and the first mismatch
        // returns.
        if (id != plainNote.id) { return false;}
        if (colorIndex != plainNote.colorIndex) { return false;}
        if (customColor != plainNote.customColor) { return false;}
        if (locked != plainNote.locked) { return false;}
        if (pinned != plainNote.pinned) { return false;}
        if (checked != plainNote.checked) { return false;}
        if (archived != plainNote.archived) { return false;}
        if (trashed != plainNote.trashed) { return false;}
        if (order != plainNote.order) { return false;}
        if (reminderTimestamp != plainNote.reminderTimestamp) { return false;}
        if (reminderEndTimestamp != plainNote.reminderEndTimestamp) { return false;}
        if (reminderActiveTimestamp != plainNote.reminderActiveTimestamp) { return false;}
        if (reminderLastTimestamp != plainNote.reminderLastTimestamp) { return false;}
        if (reminderRepeatFrequency != plainNote.reminderRepeatFrequency) { return false;}
        if (createdTimestamp != plainNote.createdTimestamp) { return false;}
        if (modifiedTimestamp != plainNote.modifiedTimestamp) { return false;}
        if (trashedTimestamp != plainNote.trashedTimestamp) { return false;}
        if (syncedTimestamp != plainNote.syncedTimestamp) { return false;}
        // Null-tolerant string comparison: two nulls count as equal, null against non-null as
        // different.
        if (label != null ? !label.equals(plainNote.label) : plainNote.label != null) {
            return false;
        }
        if (title != null ? !title.equals(plainNote.title) : plainNote.title != null) {
            return false;
        }
        if (body != null ? !body.equals(plainNote.body) : plainNote.body != null) { return false;}
        // type, reminderType and reminderRepeat are compared by reference with !=.
        if (type != plainNote.type){return false;}
        if (theme != null ? !theme.equals(plainNote.theme) : plainNote.theme != null) {
            return false;
        }
        if (key != null ? !key.equals(plainNote.key) : plainNote.key != null) { return false;}
        if (searchedString != null ? !searchedString.equals(plainNote.searchedString) : plainNote.searchedString != null) {
            return false;
        }
        if (reminderType != plainNote.reminderType) {
            return false;
        }
        if (reminderRepeat != plainNote.reminderRepeat) {
            return false;
        }
        if (reminderDayOfWeekBitwise != null ? !reminderDayOfWeekBitwise.equals(plainNote.reminderDayOfWeekBitwise) : plainNote.reminderDayOfWeekBitwise != null) {
            return false;
        }
        if (uuid != null ? !uuid.equals(plainNote.uuid) : plainNote.uuid != null) {
            return false;
        }
        return searchedKeyword != null ? searchedKeyword.equals(plainNote.searchedKeyword) : plainNote.searchedKeyword == null;
    }

    /**
     * Same checks as equals except that reminderActiveTimestamp and reminderLastTimestamp are not
     * compared, so two notes differing only in those two values are still equal here.
     */
    public boolean equalsForBackup(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || PlainNote.class != o.getClass()) {
            return false;
        }

        PlainNote plainNote = (PlainNote) o;

        if (id != plainNote.id) { return false;}
        if (colorIndex != plainNote.colorIndex) { return false;}
        if (customColor != plainNote.customColor) { return false;}
        if (locked != plainNote.locked) { return false;}
        if (pinned != plainNote.pinned) { return false;}
        if (checked != plainNote.checked) { return false;}
        if (archived != plainNote.archived) { return false;}
        if (trashed != plainNote.trashed) { return false;}
        if (order != plainNote.order) { return false;}
        if (reminderTimestamp != plainNote.reminderTimestamp) { return false;}
        if (reminderEndTimestamp != plainNote.reminderEndTimestamp) { return false;}
        if (reminderRepeatFrequency != plainNote.reminderRepeatFrequency) { return false;}
        if (createdTimestamp != plainNote.createdTimestamp) { return false;}
        if (modifiedTimestamp != plainNote.modifiedTimestamp) { return false;}
        if (trashedTimestamp != plainNote.trashedTimestamp) { return false;}
        if (syncedTimestamp != plainNote.syncedTimestamp) { return false;}
        if (label != null ? !label.equals(plainNote.label) : plainNote.label != null) {
            return false;
        }
        if (title != null ? !title.equals(plainNote.title) : plainNote.title != null) {
            return false;
        }
        if (body != null ? !body.equals(plainNote.body) : plainNote.body != null) { return false;}
        if (type != plainNote.type){return false;}
        if (theme != null ? !theme.equals(plainNote.theme) : plainNote.theme != null) {
            return false;
        }
        if (key != null ? !key.equals(plainNote.key) : plainNote.key != null) { return false;}
        if (searchedString != null ? !searchedString.equals(plainNote.searchedString) : plainNote.searchedString != null) {
            return false;
        }
        if (reminderType != plainNote.reminderType) {
            return false;
        }
        if (reminderRepeat != plainNote.reminderRepeat) {
            return false;
        }
        if (reminderDayOfWeekBitwise != null ? !reminderDayOfWeekBitwise.equals(plainNote.reminderDayOfWeekBitwise) : plainNote.reminderDayOfWeekBitwise != null) {
            return false;
        }
        if (uuid != null ? !uuid.equals(plainNote.uuid) : plainNote.uuid != null) {
            return false;
        }
        return searchedKeyword != null ? searchedKeyword.equals(plainNote.searchedKeyword) : plainNote.searchedKeyword == null;
    }

    /**
     * Combines the same fields that equals compares with the usual multiply-by-31 chain, so notes
     * equal under equals get equal hash codes.
     */
    @Override
    public int hashCode() {
        long hashCode =  id;
        
        String label = this.label;

        // Folds the 64-bit id into 32 bits by XOR of its high and low halves; for example id
        // 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
        int result = (int) (hashCode ^ (hashCode >>> 32));
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);

        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + colorIndex;
        result = 31 * result + customColor;

        result = 31 * result + (locked ? 1 : 0);
        result = 31 * result + (pinned ? 1 : 0);
        result = 31 * result + (checked ? 1 : 0);
        result = 31 * result + (theme != null ? theme.hashCode() : 0);

        result = 31 * result + (archived ? 1 : 0);
        result = 31 * result + (trashed ? 1 : 0);
        result = 31 * result + order;

        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (searchedString != null ? searchedString.hashCode() : 0);

        result = 31 * result + (reminderType != null ? reminderType.hashCode() : 0);
        // Each long timestamp is folded the same way as id before joining the chain.
        result = 31 * result + (int) (reminderTimestamp ^ (reminderTimestamp >>> 32));
        result = 31 * result + (reminderRepeat != null ? reminderRepeat.hashCode() : 0);
        result = 31 * result + (int) (reminderEndTimestamp ^ (reminderEndTimestamp >>> 32));

        result = 31 * result + (int) (reminderActiveTimestamp ^ (reminderActiveTimestamp >>> 32));
        result = 31 * result + (int) (reminderLastTimestamp ^ (reminderLastTimestamp >>> 32));
        result = 31 * result + reminderRepeatFrequency;
        result = 31 * result + (reminderDayOfWeekBitwise != null ? reminderDayOfWeekBitwise.hashCode() : 0);

        result = 31 * result + (int) (createdTimestamp ^ (createdTimestamp >>> 32));
        result = 31 * result + (int) (modifiedTimestamp ^ (modifiedTimestamp >>> 32));
        result = 31 * result + (int) (trashedTimestamp ^ (trashedTimestamp >>> 32));
        result = 31 * result + (int) (syncedTimestamp ^ (syncedTimestamp >>> 32));

        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + (searchedKeyword != null ? searchedKeyword.hashCode() : 0);

        return result;
    }

    public String getBody() {
        return this.body;
    }

    /**
     * Returns the checklist items parsed from the plain body, parsing once and caching until
     * setBody clears the cache. Intended only for Checklist notes; other types are passed to
     * ObjectUtils.check as a failed condition.
     */
    public List<Checklist> getChecklists() {
        if (this.type != Type.Checklist) {
            ObjectUtils.check(false);
        }
        if (null != this.cachedChecklists) {
            return this.cachedChecklists;
        }

        // Parses getPlainBody rather than body, so a locked note's stored text goes through
        // decryption before parsing.
        this.cachedChecklists = ObjectUtils.parseChecklistsJson(getPlainBody());

        return this.cachedChecklists;
    }

    /**
     * Gives the display color: customColor when the index is unset, otherwise the palette color
     * resolved in the current Main theme. For colorIndex 3 the attribute is colorAttrs[3 % 12],
     * the yellow one; an index of 13 wraps to 1, the red one.
     */
    public int getColor() {
        if (ThemeUtils.isColorUnset(this.colorIndex)) {
            return this.customColor;
        }

        ContextThemeWrapper mainTheme = new ContextThemeWrapper(
                WeNoteApplication.getInstance(),
                ThemeUtils.getCurrentThemeStyle(ThemeType.Main));

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mainTheme.getTheme();
        // The modulo keeps any non-negative index within the 12-entry palette.
        final int attr = colorAttrs[this.colorIndex % colorAttrs.length];
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public int getColorIndex() {
        return this.colorIndex;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public int getCustomColor() {
        return this.customColor;
    }

    /**
     * For a custom color there is no theme variant, so one of two app highlight colors is chosen
     * by whether the custom color is light. For a palette color the base attribute is mapped
     * through highlightColorMap and resolved in the current theme.
     */
    public int getHighlightColor() {
        if (ThemeUtils.isColorUnset(this.colorIndex)) {
            if (ThemeUtils.isLightColor(getColor())) {
                return ThemeUtils.getAppColor(R.color.noteHighlightColorLight);
            } else {
                return ThemeUtils.getAppColor(R.color.noteHighlightColorDark);
            }
        }

        ContextThemeWrapper mainTheme = new ContextThemeWrapper(
                WeNoteApplication.getInstance(),
                ThemeUtils.getCurrentThemeStyle(ThemeType.Main));

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mainTheme.getTheme();
        final int attr = colorAttrs[this.colorIndex % colorAttrs.length];
        theme.resolveAttribute(highlightColorMap.get(attr), typedValue, true);
        return typedValue.data;
    }

    public long getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public String getLabel() {
        return this.label;
    }

    public long getModifiedTimestamp() {
        return modifiedTimestamp;
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * For an unlocked note the stored body is already plain and is returned directly. For a locked
     * note the body is passed through PasswordUtils.decrypt once and the result is kept in
     * cachedPlainBody until setBody clears it.
     */
    public String getPlainBody() {
        if (!this.locked) {
            return this.body;
        }

        if (null != this.cachedPlainBody) {
            return this.cachedPlainBody;
        }

        this.cachedPlainBody = PasswordUtils.decrypt(this.body);
        return this.cachedPlainBody;
    }

    /**
     * Renders with the note's own color from getColor, which for a palette color resolves the
     * theme on each call.
     */
    public SpannableStringBuilder getPlainBodyAsRichText(Context context) {
        return getPlainBodyAsRichText(context, getColor());
    }

    /**
     * Builds multi-line rich text for the body, reusing the cached result only when both the
     * requested color and the current move-checked-to-bottom option match what it was built with.
     */
    public SpannableStringBuilder getPlainBodyAsRichText(Context context, int color) {
        boolean moveCheckedItemToBottom = WeNoteOptions.isMoveCheckedItemToBottom();
        if (null != this.cachedPlainBodyAsRichText) {
            // cachedColor is an Integer that is null before the first build and after
            // invalidation; the null test comes first so the comparison with the int color never
            // unboxes null.
            if (null != cachedColor
                    && cachedColor == color
                    && cachedMoveCheckedItemToBottom == moveCheckedItemToBottom) {
                return this.cachedPlainBodyAsRichText;
            }
        }

        // Uses the platform line separator between items, in contrast to the single space used for
        // the single-line form.
        final String indent = System.getProperty("line.separator");
        // Records the color and option before building so the next call can compare against them.
        this.cachedColor = color;
        this.cachedMoveCheckedItemToBottom = moveCheckedItemToBottom;
        this.cachedPlainBodyAsRichText = ObjectUtils.buildNoteText(context, this, indent, color);
        return this.cachedPlainBodyAsRichText;
    }

    public SpannableStringBuilder getPlainBodyAsRichTextForSingleLine(Context context) {
        return getPlainBodyAsRichTextForSingleLine(context, getColor());
    }

    /**
     * Same caching scheme as getPlainBodyAsRichText with its own cache fields, so the multi-line
     * and single-line renderings can both stay cached at once.
     */
    public SpannableStringBuilder getPlainBodyAsRichTextForSingleLine(Context context, int color) {
        boolean moveCheckedItemToBottom = WeNoteOptions.isMoveCheckedItemToBottom();
        if (null != this.cachedPlainBodyAsRichTextForSingleLine) {
            if (null != cachedColorForSingleLine
                    && cachedColorForSingleLine == color
                    && cachedMoveCheckedItemToBottomForSingleLine == moveCheckedItemToBottom) {
                return this.cachedPlainBodyAsRichTextForSingleLine;
            }
        }

        // Joins items with a space so the whole body fits on one line.
        final String indent = " ";
        this.cachedColorForSingleLine = color;
        this.cachedMoveCheckedItemToBottomForSingleLine = moveCheckedItemToBottom;
        this.cachedPlainBodyAsRichTextForSingleLine = ObjectUtils.buildNoteText(context, this, indent, color);
        return this.cachedPlainBodyAsRichTextForSingleLine;
    }

    /**
     * Returns the body text from ObjectUtils.getPlainText, computed once and cached until setBody
     * clears it.
     */
    public String getPlainBodyForSorting() {
        if (null != this.cachedPlainBodyForSorting) {
            return this.cachedPlainBodyForSorting;
        }

        this.cachedPlainBodyForSorting = ObjectUtils.getPlainText(this);
        return this.cachedPlainBodyForSorting;
    }

    public long getReminderActiveTimestamp() {
        return reminderActiveTimestamp;
    }

    public DayOfWeekBitwise getReminderDayOfWeekBitwise() {
        return reminderDayOfWeekBitwise;
    }

    public long getReminderEndTimestamp() {
        return reminderEndTimestamp;
    }

    public long getReminderLastTimestamp() {
        return reminderLastTimestamp;
    }

    public Repeat getReminderRepeat() {
        return reminderRepeat;
    }

    public int getReminderRepeatFrequency() {
        return reminderRepeatFrequency;
    }

    public long getReminderTimestamp() {
        return reminderTimestamp;
    }

    public Reminder.Type getReminderType() {
        return reminderType;
    }

    /**
     * customColor is returned as is when the index is unset, since a custom color has no scheme
     * variant; otherwise the palette attribute is mapped through schemeColorMap and resolved in
     * the current Main theme.
     */
    public int getSchemeColor() {
        if (ThemeUtils.isColorUnset(this.colorIndex)) {
            return this.customColor;
        }

        ContextThemeWrapper mainTheme = new ContextThemeWrapper(
                WeNoteApplication.getInstance(),
                ThemeUtils.getCurrentThemeStyle(ThemeType.Main));

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mainTheme.getTheme();
        final int attr = colorAttrs[this.colorIndex % colorAttrs.length];
        theme.resolveAttribute(schemeColorMap.get(attr), typedValue, true);
        return typedValue.data;
    }

    public String getSearchedKeyword() {
        return searchedKeyword;
    }

    public String getSearchedString() {
        return searchedString;
    }

    public long getSyncedTimestamp() {
        return syncedTimestamp;
    }

    public String getTheme() {
        return this.theme;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Title rich text is cached until setTitle or setSearchedString clears it.
     */
    public SpannableStringBuilder getTitleAsRichText() {
        if (null != this.cachedTitleAsRichText) {
            return this.cachedTitleAsRichText;
        }

        this.cachedTitleAsRichText = ObjectUtils.buildTitleText(this);
        return this.cachedTitleAsRichText;
    }

    public long getTrashedTimestamp() {
        return trashedTimestamp;
    }

    public Type getType() {
        return this.type;
    }

    public String getUuid() { return uuid;}

    /**
     * For a custom color the title bar is derived from the note color: darkened when that color is
     * light, lightened otherwise. For a palette color the variant comes from
     * widgetTitleBarColorMap in the current theme.
     */
    public int getWidgetTitleBarColor() {
        if (ThemeUtils.isColorUnset(this.colorIndex)) {
            int color = getColor();
            if (ThemeUtils.isLightColor(color)) {
                return ThemeUtils.darkenColor(color);
            } else {
                return ThemeUtils.lightenColor(color);
            }
        }

        ContextThemeWrapper mainTheme = new ContextThemeWrapper(
                WeNoteApplication.getInstance(),
                ThemeUtils.getCurrentThemeStyle(ThemeType.Main));

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mainTheme.getTheme();
        final int attr = colorAttrs[this.colorIndex % colorAttrs.length];
        theme.resolveAttribute(widgetTitleBarColorMap.get(attr), typedValue, true);
        return typedValue.data;
    }

    public boolean isArchived() {
        return this.archived;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public boolean isTrashed() {
        return this.trashed;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Every cache derived from the body is dropped here, including the decrypted text and parsed
     * checklists, so the next getter reads the new content. The title cache is left alone because
     * the title does not change.
     */
    public void setBody(String content) {
        this.body = content;

        this.cachedChecklists = null;
        this.cachedColor = null;
        this.cachedPlainBodyAsRichText = null;
        this.cachedColorForSingleLine = null;
        this.cachedPlainBodyAsRichTextForSingleLine = null;
        this.cachedPlainBodyForSorting = null;
        this.cachedPlainBody = null;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Rich text holds the color it was built with, so both renderings and their recorded colors
     * are cleared to force a rebuild.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        this.cachedColor = null;
        this.cachedPlainBodyAsRichText = null;
        this.cachedColorForSingleLine = null;
        this.cachedPlainBodyAsRichTextForSingleLine = null;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    /**
     * Clears the same caches as setColorIndex, since a custom color feeds getColor when the index
     * is unset.
     */
    public void setCustomColor(int customColor) {
        this.customColor = customColor;
        this.cachedColor = null;
        this.cachedPlainBodyAsRichText = null;
        this.cachedColorForSingleLine = null;
        this.cachedPlainBodyAsRichTextForSingleLine = null;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setModifiedTimestamp(long modifiedTimestamp) {
        this.modifiedTimestamp = modifiedTimestamp;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setReminderActiveTimestamp(long reminderActiveTimestamp) {
        this.reminderActiveTimestamp = reminderActiveTimestamp;
    }

    /**
     * The value is passed to ObjectUtils.check as non-null before being stored, keeping the field
     * non-null as the constructor sets it.
     */
    public void setReminderDayOfWeekBitwise(DayOfWeekBitwise reminderDayOfWeekBitwise) {
        ObjectUtils.check(null != reminderDayOfWeekBitwise);
        this.reminderDayOfWeekBitwise = reminderDayOfWeekBitwise;
    }

    public void setReminderEndTimestamp(long reminderEndTimestamp) {
        this.reminderEndTimestamp = reminderEndTimestamp;
    }

    public void setReminderLastTimestamp(long reminderLastTimestamp) {
        this.reminderLastTimestamp = reminderLastTimestamp;
    }

    public void setReminderRepeat(Repeat reminderRepeat) {
        this.reminderRepeat = reminderRepeat;
    }

    public void setReminderRepeatFrequency(int reminderRepeatFrequency) {
        this.reminderRepeatFrequency = reminderRepeatFrequency;
    }

    public void setReminderTimestamp(long reminderTimestamp) {
        this.reminderTimestamp = reminderTimestamp;
    }

    public void setReminderType(Reminder.Type reminderType) {
        this.reminderType = reminderType;
    }

    public void setSearchedKeyword(String searchedKeyword) {
        this.searchedKeyword = searchedKeyword;
    }

    /**
     * The rich-text builders receive the whole note, so title and body renderings built before the
     * search string changed are dropped and rebuilt on next use.
     */
    public void setSearchedString(String searchedString) {
        this.searchedString = searchedString;
        this.cachedTitleAsRichText = null;
        this.cachedColor = null;
        this.cachedPlainBodyAsRichText = null;
        this.cachedColorForSingleLine = null;
        this.cachedPlainBodyAsRichTextForSingleLine = null;
    }

    public void setSyncedTimestamp(long syncedTimestamp) {
        this.syncedTimestamp = syncedTimestamp;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * Only the title rendering depends on the title here, so only that cache is cleared.
     */
    public void setTitle(String title) {
        this.title = title;
        this.cachedTitleAsRichText = null;
    }

    public void setTrashed(boolean trashed) {
        this.trashed = trashed;
    }

    public void setTrashedTimestamp(long trashedTimestamp) {
        this.trashedTimestamp = trashedTimestamp;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Note kind: plain text or checklist, each with a fixed numeric code.
     */
    public enum Type implements Parcelable {
        Text(0), Checklist(1);

        public static final Parcelable.Creator<Type> CREATOR = new PlainNoteTypeCreator();
        /**
         * Numeric code for the kind: 0 for Text, 1 for Checklist.
         */
        public final int code;

        Type(int code){
            this.code = code;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the constant's name, not its ordinal or code, so the value read back from the
         * parcel is tied to the name.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name());
        }
    }

    /**
     * Android reads this static CREATOR field to rebuild PlainNote instances from a Parcel.
     */
    public static final Parcelable.Creator<PlainNote> CREATOR = new PlainNoteCreator();
}
