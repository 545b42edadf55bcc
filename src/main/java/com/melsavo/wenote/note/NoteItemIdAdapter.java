/*
 * A sectioned RecyclerView adapter with stable ids. Each row's id comes from its section and item
 * type: note rows use their note's database id, and every other kind of row gets a fixed id
 * counted down from Long.MAX_VALUE. Section headers are told apart by section index. Any item row
 * whose section isn't one of the three expected kinds fails ObjectUtils.check.
 */
package com.melsavo.wenote.note;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.message.MessageAdapter;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.staggered.PaddingSectionAdapter;

import java.util.List;

public class NoteItemIdAdapter
        extends SectionedRecyclerViewAdapter {

    public NoteItemIdAdapter() {
        // Stable ids let RecyclerView match rows across changes, so getItemId must give a
        // different id to every row.
        this.setHasStableIds(true);
    }

    // Rows that are not notes get fixed ids near Long.MAX_VALUE so they never clash with note ids.
    @Override
    public long getItemId(int adapterPosition) {
        Section state = this.getSectionForPosition(adapterPosition);
        int sectionItemType = this.getSectionItemViewType(adapterPosition);
        if (3 == sectionItemType) {
            return Long.MAX_VALUE - 3;
        } else if (5 == sectionItemType) {
            return Long.MAX_VALUE - 4;
        } else if (sectionItemType == 0) {
            long sectionIndex = getSectionPosition(state);
            // Each header gets its own id from its section index. For example, section 0 gets
            // MAX_VALUE - 5 and section 2 gets MAX_VALUE - 7.
            return Long.MAX_VALUE - 5 - sectionIndex;
        } else {
            // The item types 3, 5 and 0 are handled above, so what is left is expected to be an
            // item row, type 2.
            ObjectUtils.check(2 == sectionItemType);
            if (state instanceof NoteSection) {
                int itemIndex = this.getPositionInSection(adapterPosition);
                NoteSection section = (NoteSection) state;
                List<Note> notes = section.getNotes();
                // The position within the section indexes straight into the section's note list,
                // so that list must match what is on screen.
                Note note = notes.get(itemIndex);
                PlainNote plainNote = note.getPlainNote();
                return plainNote.getId();
            } else if (state instanceof MessageAdapter) {
                return Long.MAX_VALUE - 2;
            } else if (state instanceof PaddingSectionAdapter) {
                // The padding row at adapter position 0 gets its own id, separate from padding
                // rows at any other position.
                if (adapterPosition == 0) {
                    return Long.MAX_VALUE;
                } else {
                    return Long.MAX_VALUE - 1;
                }
            }
            ObjectUtils.check(false);
            return -1;
        }
    }
}
