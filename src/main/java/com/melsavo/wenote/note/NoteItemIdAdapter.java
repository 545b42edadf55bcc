package com.melsavo.wenote.note;

import c.a.a.a.b_2;
import c.a.a.a.f_2;

import com.melsavo.wenote.AppUtils;
import com.melsavo.wenote.message.MessageAdapter;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.staggered.PaddingSectionAdapter;

import java.util.List;

public class NoteItemIdAdapter
        extends f_2 {

    public NoteItemIdAdapter() {
        this.a(true);
    }

    // Rows that are not notes get fixed ids near Long.MAX_VALUE so they never clash with note ids.
    @Override
    public long a(int adapterPosition) {
        b_2 state = this.f(adapterPosition);
        int sectionItemType = this.g(adapterPosition);
        if (3 == sectionItemType) {
            // Fixed ids: MAX for the first padding row, MAX-1 for other padding, MAX-2 for a
            // message, MAX-3 and MAX-4 for types 3 and 5, and MAX-5-index per section.
            return Long.MAX_VALUE - 3;
        } else if (5 == sectionItemType) {
            return Long.MAX_VALUE - 4;
        } else if (sectionItemType == 0) {
            long sectionIndex = c(state);
            // Example: section index 2 gives Long.MAX_VALUE - 7.
            return Long.MAX_VALUE - 5 - sectionIndex;
        } else {
            AppUtils.check(2 == sectionItemType);
            if (state instanceof NoteSection) {
                int itemIndex = this.e(adapterPosition);
                NoteSection section = (NoteSection) state;
                List<Note> notes = section.getNotes();
                Note note = notes.get(itemIndex);
                PlainNote plainNote = note.getPlainNote();
                // Note ids are used as they are, so they must stay below the fixed ids above to
                // stay unique.
                return plainNote.getId();
            } else if (state instanceof MessageAdapter) {
                return Long.MAX_VALUE - 2;
            } else if (state instanceof PaddingSectionAdapter) {
                // Only adapter position 0 gets MAX_VALUE; every other padding row shares MAX_VALUE
                // - 1.
                if (adapterPosition == 0) {
                    return Long.MAX_VALUE;
                } else {
                    return Long.MAX_VALUE - 1;
                }
            }
            AppUtils.check(false);
            return -1;
        }
    }
}
