package com.melsavo.wenote;

import android.view.MotionEvent;

import com.melsavo.wenote.model.Note;

/**
 * dispatchTouchEvent returns void, so implementers cannot report whether the event was consumed.
 */
public interface NoteHost {
    Note getNote();
    boolean isLocked();
    /**
     * Returns true when the fragment used the back press itself (it collapsed its bottom sheet).
     */
    boolean onBackPressed();
    void lock();
    void focusContent();
    /**
     * Takes the note out of the trash; with the flag set, a snackbar offers to undo it.
     */
    void restoreNote(boolean withUndo);
    void setReadOnly(boolean readOnly);
    void dispatchTouchEvent(MotionEvent motionEvent);
    void share();
    void toggleChecked();
    /**
     * Toggles the pinned state of the note.
     */
    void pin();
    String getBodyText();
}
