/*
 * Bundles a PlainNote with its attachment and recording lists as one Parcelable unit. copy()
 * builds a new Note whose attachments and recordings are each copied through their own copy(). Its
 * PlainNote is rebuilt field by field from the source. copyWithoutUuid() does the same, but it
 * builds the PlainNote without passing the source's uuid. equals() compares all three parts in
 * full. equalsForBackup() defers to PlainNote and BackupUtils for a looser comparison.
 * isModified() looks only at type, title and body.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.backup.BackupUtils;

import java.util.ArrayList;
import java.util.List;

public class Note implements Parcelable {
    public static final Parcelable.Creator<Note> CREATOR = new NoteCreator();

    /**
     * These initializers give every new Note a fresh PlainNote and empty lists. copy() and
     * copyWithoutUuid() rely on this when they add straight into the new note's lists.
     */
    private PlainNote plainNote = new PlainNote();
    private List<Attachment> attachments = new ArrayList<>();
    private List<Recording> recordings = new ArrayList<>();

    public Note() {
    }

    /**
     * The read order must match writeToParcel: plain note, then attachments, then recordings.
     * Reading in any other order would misparse the parcel.
     */
    protected Note(Parcel in) {
        this.plainNote = in.readParcelable(PlainNote.class.getClassLoader());
        this.attachments = in.createTypedArrayList(Attachment.CREATOR);
        this.recordings =in.createTypedArrayList(Recording.CREATOR);
    }

    /**
     * Produces one copy() per element, in the same order. An empty input gives an empty list. A
     * null list or a null element throws NullPointerException in the loop.
     */
    public static List<Note> copy(List<Note> notes) {
        List<Note> copy = new ArrayList<>();
        for (Note n : notes) {
            copy.add(n.copy());
        }
        return copy;
    }

    /**
     * Attachment and recording elements are copied one by one into the copy's own lists, so the
     * source lists are never touched. Values returned by PlainNote getters are handed straight to
     * the setters, with no further copying done here.
     */
    public Note copy() {
        Note copy = new Note();

        for (Attachment a : this.attachments) {
            copy.attachments.add(a.copy());
        }

        for (Recording r : this.recordings) {
            copy.recordings.add(r.copy());
        }

        // Passing the uuid to the constructor keeps the copy's identity tied to the source. A
        // field added to PlainNote must also be added here and in copyWithoutUuid(), or copies
        // will drop it.
        copy.plainNote = new PlainNote(this.plainNote.getUuid());
        copy.plainNote.setSearchedKeyword(this.plainNote.getSearchedKeyword());
        copy.plainNote.setId(this.plainNote.getId());
        copy.plainNote.setType(this.plainNote.getType());
        copy.plainNote.setColorIndex(this.plainNote.getColorIndex());
        copy.plainNote.setCustomColor(this.plainNote.getCustomColor());
        copy.plainNote.setLocked(this.plainNote.isLocked());
        copy.plainNote.setPinned(this.plainNote.isPinned());
        copy.plainNote.setChecked(this.plainNote.isChecked());
        copy.plainNote.setArchived(this.plainNote.isArchived());
        copy.plainNote.setTrashed(this.plainNote.isTrashed());
        copy.plainNote.setOrder(this.plainNote.getOrder());
        copy.plainNote.setKey(this.plainNote.getKey());
        copy.plainNote.setSearchedString(this.plainNote.getSearchedString());
        copy.plainNote.setReminderType(this.plainNote.getReminderType());
        copy.plainNote.setReminderTimestamp(this.plainNote.getReminderTimestamp());
        copy.plainNote.setReminderRepeat(this.plainNote.getReminderRepeat());
        copy.plainNote.setReminderEndTimestamp(this.plainNote.getReminderEndTimestamp());
        copy.plainNote.setReminderLastTimestamp(this.plainNote.getReminderLastTimestamp());
        copy.plainNote.setReminderActiveTimestamp(this.plainNote.getReminderActiveTimestamp());
        copy.plainNote.setReminderRepeatFrequency(this.plainNote.getReminderRepeatFrequency());
        copy.plainNote.setReminderDayOfWeekBitwise(this.plainNote.getReminderDayOfWeekBitwise());
        copy.plainNote.setCreatedTimestamp(this.plainNote.getCreatedTimestamp());
        copy.plainNote.setModifiedTimestamp(this.plainNote.getModifiedTimestamp());
        copy.plainNote.setTrashedTimestamp(this.plainNote.getTrashedTimestamp());
        copy.plainNote.setSyncedTimestamp(this.plainNote.getSyncedTimestamp());
        copy.plainNote.setLabel(this.plainNote.getLabel());
        copy.plainNote.setTitle(this.plainNote.getTitle());
        copy.plainNote.setBody(this.plainNote.getBody());
        copy.plainNote.setTheme(this.plainNote.getTheme());

        return copy;
    }

    /**
     * Matches copy() step for step except for how the PlainNote is built. Everything else,
     * including the id on the next lines, is carried over.
     */
    public Note copyWithoutUuid() {
        Note copy = new Note();

        for (Attachment a : this.attachments) {
            copy.attachments.add(a.copy());
        }

        for (Recording r : this.recordings) {
            copy.recordings.add(r.copy());
        }

        // The no-argument constructor is used, so the source's uuid is not carried into the copy.
        copy.plainNote = new PlainNote();
        copy.plainNote.setSearchedKeyword(this.plainNote.getSearchedKeyword());
        copy.plainNote.setId(this.plainNote.getId());
        copy.plainNote.setType(this.plainNote.getType());
        copy.plainNote.setColorIndex(this.plainNote.getColorIndex());
        copy.plainNote.setCustomColor(this.plainNote.getCustomColor());
        copy.plainNote.setLocked(this.plainNote.isLocked());
        copy.plainNote.setPinned(this.plainNote.isPinned());
        copy.plainNote.setChecked(this.plainNote.isChecked());
        copy.plainNote.setArchived(this.plainNote.isArchived());
        copy.plainNote.setTrashed(this.plainNote.isTrashed());
        copy.plainNote.setOrder(this.plainNote.getOrder());
        copy.plainNote.setKey(this.plainNote.getKey());
        copy.plainNote.setSearchedString(this.plainNote.getSearchedString());
        copy.plainNote.setReminderType(this.plainNote.getReminderType());
        copy.plainNote.setReminderTimestamp(this.plainNote.getReminderTimestamp());
        copy.plainNote.setReminderRepeat(this.plainNote.getReminderRepeat());
        copy.plainNote.setReminderEndTimestamp(this.plainNote.getReminderEndTimestamp());
        copy.plainNote.setReminderLastTimestamp(this.plainNote.getReminderLastTimestamp());
        copy.plainNote.setReminderActiveTimestamp(this.plainNote.getReminderActiveTimestamp());
        copy.plainNote.setReminderRepeatFrequency(this.plainNote.getReminderRepeatFrequency());
        copy.plainNote.setReminderDayOfWeekBitwise(this.plainNote.getReminderDayOfWeekBitwise());
        copy.plainNote.setCreatedTimestamp(this.plainNote.getCreatedTimestamp());
        copy.plainNote.setModifiedTimestamp(this.plainNote.getModifiedTimestamp());
        copy.plainNote.setTrashedTimestamp(this.plainNote.getTrashedTimestamp());
        copy.plainNote.setSyncedTimestamp(this.plainNote.getSyncedTimestamp());
        copy.plainNote.setLabel(this.plainNote.getLabel());
        copy.plainNote.setTitle(this.plainNote.getTitle());
        copy.plainNote.setBody(this.plainNote.getBody());
        copy.plainNote.setTheme(this.plainNote.getTheme());

        return copy;
    }

    /**
     * Returns true at the first difference among type, title and body. Title and body are compared
     * null-safely. Other fields, attachments and recordings are ignored. For example, two notes
     * that differ only in color give false. A null argument throws NullPointerException when its
     * plain note is read.
     */
    public static boolean isModified(Note oldOne, Note newOne) {
        PlainNote oldPn = oldOne.plainNote;
        PlainNote newPn = newOne.plainNote;

        if (oldPn.getType() != newPn.getType()) {
            return true;
        }

        String oldTitle = oldPn.getTitle();
        String newTitle = newPn.getTitle();
        if (!ObjectUtils.equalsNullSafe(oldTitle, newTitle)) {
            return true;
        }

        String oldBody = oldPn.getBody();
        String newBody = newPn.getBody();
        if (!ObjectUtils.equalsNullSafe(oldBody, newBody)) {
            return true;
        }

        return false;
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

        // The class must match exactly, so an instance of a subclass never equals a Note.
        if (null == o || Note.class != o.getClass()) {
            return false;
        }

        Note other = (Note)o;

        if (!this.plainNote.equals(other.plainNote)) {
            return false;
        }

        // List equality depends on order, so the same attachments in a different order make the
        // notes unequal.
        if (!this.attachments.equals(other.attachments)) {
            return false;
        }

        if (!this.recordings.equals(other.recordings)) {
            return false;
        }

        return true;
    }

    /**
     * Same shape as equals(), but each part is compared with the backup-specific checks. What
     * those checks tolerate is decided by PlainNote.equalsForBackup and BackupUtils.
     */
    public boolean equalsForBackup(Object o) {
        if (this == o) {
            return true;
        }

        if (null == o || Note.class != o.getClass()) {
            return false;
        }

        Note other = (Note)o;

        if (!this.plainNote.equalsForBackup(other.plainNote)) {
            return false;
        }

        if (!BackupUtils.attachmentsEqual(this.attachments, other.attachments)) {
            return false;
        }

        if (!BackupUtils.recordingsEqual(this.recordings, other.recordings)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the stored list itself, so changes made by a caller change this note.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public PlainNote getPlainNote() {
        return plainNote;
    }

    public List<Recording> getRecordings() {
        return recordings;
    }

    @Override
    public int hashCode() {
        // Combines the three parts with multiplier 31, matching equals(). With part hashes p, a
        // and r, the result is 961p + 31a + r, wrapping on overflow.
        int result = plainNote.hashCode();
        result = 31 * result + attachments.hashCode();
        result = 31 * result + recordings.hashCode();
        return result;
    }

    public void setAttachments(List<Attachment> attachments) {
        // Keeps the caller's list reference rather than a copy.
        this.attachments = attachments;
    }

    public void setPlainNote(PlainNote plainNote) {
        this.plainNote = plainNote;
    }

    public void setRecordings(List<Recording> recordings) {
        this.recordings = recordings;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is plain note, attachments, recordings, which the Parcel constructor reads
        // back in that order.
        dest.writeParcelable(this.plainNote, flags);
        dest.writeTypedList(this.attachments);
        dest.writeTypedList(this.recordings);
    }
}
