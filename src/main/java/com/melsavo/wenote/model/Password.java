/*
 * Holds one immutable password entry: an id, a Type, the stored value and a sync timestamp, and
 * carries it across Android Parcels. The stored value becomes plain text only when requested,
 * through PasswordUtils.decrypt, and the result is cached on the instance. The nested Type enum
 * links each kind of password to a numeric code and to its drawable and string resources, and is
 * parcelled by its constant name.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.milo.postNotes.R;
import com.melsavo.wenote.password.PasswordUtils;

public class Password implements Parcelable {

    private final long id;
    private final Type type;
    private final String value;
    private final long syncedTimestamp;

    public Password(@NonNull Type type, @NonNull String value) {
        // The short form fixes the id at 1 and uses the current wall-clock time as the synced
        // timestamp.
        this(1L, type, value, System.currentTimeMillis());
    }

    public Password(long id, @NonNull Type type, @NonNull String value, long syncedTimestamp) {
        this.id = id;
        this.type = type;
        this.value = value;
        this.syncedTimestamp = syncedTimestamp;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them: id, value, type, timestamp.
     * Changing one side without the other corrupts every field after the change.
     */
    protected Password(Parcel in) {
        id = in.readLong();
        value = in.readString();
        type = in.readParcelable(Type.class.getClassLoader());
        syncedTimestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(value);
        dest.writeParcelable(type, flags);
        dest.writeLong(syncedTimestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(o == null || Password.class != o.getClass()) {
            return false;
        }

        Password that = (Password) o;

        if(id != that.id) {
            return false;
        }

        if(syncedTimestamp != that.syncedTimestamp) {
            return false;
        }

        if(value != null ? !value.equals(that.value) : that.value != null) {
            return false;
        }

        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low halves. For id 0x100000002
        // that gives 0x100000003, which casts to 3.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (int) (syncedTimestamp ^ (syncedTimestamp >>> 32));
        return result;
    }

    public static final Creator<Password> CREATOR = new PasswordCreator();

    public long getId() {
        return id;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    /**
     * Filled by the first getPlainValue call and left out of equals, hashCode and the parcel, so a
     * copy rebuilt from a parcel decrypts again.
     */
    private transient volatile String cachedPlainValue = null;

    @SuppressWarnings("unused")
    @NonNull
    public String getPlainValue() {
        if(cachedPlainValue != null) {
            return cachedPlainValue;
        }
        cachedPlainValue = PasswordUtils.decrypt(value);
        return cachedPlainValue;
    }

    public long getSyncedTimestamp() {
        return syncedTimestamp;
    }

    public enum Type implements Parcelable {
        Pin(0, R.drawable.baseline_dialpad_white_24, R.drawable.pin_icon_selector, R.string.pin),
        Pattern(1, R.drawable.ic_lock_pattern_white_24dp, R.drawable.pattern_icon_selector, R.string.pattern),
        Text(2, R.drawable.ic_textbox_password_white_24dp, R.drawable.text_icon_selector, R.string.password);

        public final int code;
        public final int iconResourceId;
        public final int iconSelectorResourceId;
        public final int stringResourceId;

        Type(int code, int iconResourceId, int iconSelectorResourceId, int stringResourceId) {
            this.code = code;
            this.iconResourceId = iconResourceId;
            this.iconSelectorResourceId = iconSelectorResourceId;
            this.stringResourceId = stringResourceId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the constant name is written, not the code or the resource ids, so the name is
            // what identifies the constant across a parcel.
            dest.writeString(name());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Type> CREATOR = new PasswordTypeCreator();
    }
}
