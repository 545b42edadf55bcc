/*
 * Holds the settings that bind an app widget id to a plain note id, with three show flags for the
 * title bar, control button and attachments, and an alpha value. It is a mutable bean parcelled
 * field by field, with equals and hashCode over all seven fields.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class StickyNoteConfig implements Parcelable {
    private long id;
    private int appWidgetId;
    private long plainNoteId;

    private boolean showTitleBar;
    private boolean showControlButton;
    private boolean showAttachments;
    private int alpha;

    /**
     * id is not set here and stays 0 until setId is called. alpha is stored as given, with no
     * range check.
     */
    public StickyNoteConfig(
            int appWidgetId, long plainNoteId, boolean showTitleBar,
            boolean showControlButton, boolean showAttachments, int alpha) {
        this.appWidgetId = appWidgetId;
        this.plainNoteId = plainNoteId;

        this.showTitleBar = showTitleBar;
        this.showControlButton = showControlButton;
        this.showAttachments = showAttachments;
        this.alpha = alpha;
    }

    /**
     * Reads in writeToParcel's order. Each flag comes back true for any non-zero byte, so the 1
     * written for true and the 0 written for false round-trip exactly.
     */
    protected StickyNoteConfig(Parcel in) {
        id = in.readLong();
        appWidgetId = in.readInt();
        plainNoteId = in.readLong();

        showTitleBar = in.readByte() != 0;
        showControlButton = in.readByte() != 0;
        showAttachments = in.readByte() != 0;
        alpha = in.readInt();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(appWidgetId);
        dest.writeLong(plainNoteId);

        // Each flag becomes one byte, 1 for true and 0 for false, matching the != 0 read in the
        // Parcel constructor.
        dest.writeByte((byte) (showTitleBar ? 1 : 0));
        dest.writeByte((byte) (showControlButton ? 1 : 0));
        dest.writeByte((byte) (showAttachments ? 1 : 0));
        dest.writeInt(alpha);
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

        // The exact class is required, so an instance of a subclass never equals a
        // StickyNoteConfig.
        if(o == null || StickyNoteConfig.class != o.getClass()) {
            return false;
        }

        StickyNoteConfig that = (StickyNoteConfig) o;

        if(id != that.id) {
            return false;
        }

        if(appWidgetId != that.appWidgetId) {
            return false;
        }

        if(plainNoteId != that.plainNoteId) {
            return false;
        }

        if(showTitleBar != that.showTitleBar) {
            return false;
        }

        if(showControlButton != that.showControlButton) {
            return false;
        }

        if(showAttachments != that.showAttachments) {
            return false;
        }

        return alpha == that.alpha;
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields that equals checks, each boolean as 1 or 0 and each long
        // folded by XORing its halves, so equal configs hash equal.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + appWidgetId;
        result = 31 * result + (int) (plainNoteId ^ (plainNoteId >>> 32));
        result = 31 * result + (showTitleBar ? 1 : 0);
        result = 31 * result + (showControlButton ? 1 : 0);
        result = 31 * result + (showAttachments ? 1 : 0);
        result = 31 * result + alpha;
        return result;
    }

    public static final Creator<StickyNoteConfig> CREATOR = new StickyNoteConfigCreator();

    public int getAlpha() {
        return alpha;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public long getId() {
        return id;
    }

    public boolean isShowAttachments() {
        return showAttachments;
    }

    public boolean isShowControlButton() {
        return showControlButton;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    /**
     * No range check or clamping is applied; the caller decides which values are valid.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public long getPlainNoteId() {
        return plainNoteId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPlainNoteId(long plainNoteId) {
        this.plainNoteId = plainNoteId;
    }

    public void setShowAttachments(boolean showAttachments) {
        this.showAttachments = showAttachments;
    }

    public void setShowControlButton(boolean showControlButton) {
        this.showControlButton = showControlButton;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }
}
