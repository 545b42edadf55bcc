/*
 * Immutable pair of a note id and its trashed timestamp, built through of(); restoreSelectedNotes
 * records these for undo.
 */
package com.melsavo.wenote.trash;

public class TrashedNoteKey {

    public final long id;
    public final long trashedTimestamp;

    private TrashedNoteKey(long id, long trashedTimestamp) {
        this.id = id;
        this.trashedTimestamp = trashedTimestamp;
    }

    public static TrashedNoteKey of(long id, long trashedTimestamp) {
        return new TrashedNoteKey(id, trashedTimestamp);
    }
}
