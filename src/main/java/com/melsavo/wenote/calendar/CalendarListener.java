/*
 * Callbacks a target fragment implements to receive the dashboard dialog's actions.
 */
package com.melsavo.wenote.calendar;

import com.melsavo.wenote.model.Note;

public interface CalendarListener {
  void onNewNote(long timestamp);
  void onNewChecklist(long timestamp);
  void onNoteClick(Note note);
}
