package com.melsavo.wenote;

import android.view.MotionEvent;

import com.melsavo.wenote.model.Note;

/**
 * dispatchTouchEvent returns void, so implementers cannot report whether the event was consumed.
 */
public interface NoteHost {
    Note getNote();
    boolean isEditing();
    boolean isLocked();
    void lock();
    void clearSelection();
    void setSelectionMode(boolean enabled);
    void setReadOnly(boolean readOnly);
    void dispatchTouchEvent(MotionEvent motionEvent);
    void dismiss();
    void refresh();
    void saveNote();
    String getTitle();
}
