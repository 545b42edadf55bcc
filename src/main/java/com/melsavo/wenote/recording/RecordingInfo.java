/*
 * A Parcelable value holder for a recording with its maximum, its progress and a pause flag. The
 * Parcel constructor and writeToParcel must handle the fields in the same order. equals and
 * hashCode both cover all four fields, and copy duplicates the recording through its own copy
 * method.
 */
package com.melsavo.wenote.recording;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsavo.wenote.model.Recording;

public class RecordingInfo implements Parcelable {
    private Recording recording;
    private int max;
    private int progress;
    private boolean pause;

    /**
     * Reads in exactly the order writeToParcel writes: recording, max, progress, then the pause
     * byte. Changing one without the other corrupts every parcel.
     */
    protected RecordingInfo(Parcel in) {
        this.recording = in.readParcelable(Recording.class.getClassLoader());
        this.max = in.readInt();
        this.progress = in.readInt();
        // A Parcel has no boolean write here, so pause travels as a byte, 1 or 0.
        this.pause = in.readByte() != 0;
    }

    private RecordingInfo(Recording recording, int max, int progress, boolean pause) {
        this.recording = recording;
        this.max = max;
        this.progress = progress;
        this.pause = pause;
    }

    public static RecordingInfo newInstance(Recording recording, int max, int progress, boolean pause) {
        return new RecordingInfo(recording, max, progress, pause);
    }

    /**
     * A null recording stays null; otherwise the copy gets recording.copy() rather than sharing
     * the same reference.
     */
    public RecordingInfo copy() {
        return new RecordingInfo(
                this.recording == null ? null : this.recording.copy(),
                this.max,
                this.progress,
                this.pause
        );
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

        // The exact class is compared, so an instance of a subclass is never equal to a
        // RecordingInfo.
        if (o == null || RecordingInfo.class != o.getClass()) {
            return false;
        }

        RecordingInfo that = (RecordingInfo) o;

        if (max != that.max) {
            return false;
        }
        if (progress != that.progress) {
            return false;
        }
        if (pause != that.pause) {
            return false;
        }
        return this.recording != null
                ? this.recording.equals(that.recording)
                : that.recording == null;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public Recording getRecording() {
        return recording;
    }

    @Override
    public int hashCode() {
        // Example: a null recording with max 10, progress 4 and pause true gives
        // ((0*31+10)*31+4)*31+1 = 9735.
        int result = this.recording != null ? this.recording.hashCode() : 0;
        result = 31 * result + max;
        result = 31 * result + progress;
        result = 31 * result + (pause ? 1 : 0);
        return result;
    }

    public boolean isPause() {
        return pause;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRecording(Recording recording) {
        this.recording = recording;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.recording, flags);
        dest.writeInt(this.max);
        dest.writeInt(this.progress);
        dest.writeByte((byte) (this.pause ? 1 : 0));
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel.
     */
    public static final Creator<RecordingInfo> CREATOR = new RecordingInfoCreator();
}
