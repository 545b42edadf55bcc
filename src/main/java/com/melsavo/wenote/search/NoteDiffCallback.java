/*
 * Computes the row-by-row comparison that DiffUtil needs between two sectioned note lists, each
 * laid out as three consecutive sections. The count helpers give each section's row count, and
 * getOldItemType and getNewItemType walk those counts to classify a flat position as a note row or
 * as a header, empty or loading row. areItemsTheSame and areContentsTheSame compare row types
 * first, and only for two note rows map each position back to its Note by subtracting the
 * preceding sections and any header. The constructor checks that every header flag and load state
 * matches its list before any of this runs.
 */
package com.melsavo.wenote.search;

import androidx.recyclerview.widget.DiffUtil;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;

import java.util.List;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

/**
 * Lays out two flat row lists of three sections each, a section being a header row followed by its
 * notes. getOldItemType and getOldListSize() read the archived and old pinned lists;
 * getNewItemType and getNewListSize() read the notes, new notes and new pinned lists.
 */
public class NoteDiffCallback extends DiffUtil.Callback {
    private final List<Note> oldNotes;
    private final List<Note> oldArchivedNotes;
    private final List<Note> newPinnedNotes;
    private final List<Note> oldPinnedNotes;
    private final List<Note> newNotes;
    private final List<Note> newArchivedNotes;
    /**
     * For oldNotesLoadState and oldArchivedLoadState, EMPTY or LOADING turns the first section
     * into one placeholder row instead of its notes.
     */
    private final Section.State oldNotesLoadState;
    private final Section.State oldArchivedLoadState;
    private final Section.State newPinnedLoadState;
    private final Section.State oldPinnedLoadState;
    private final Section.State newNotesLoadState;
    private final Section.State newArchivedLoadState;
    /**
     * Each header flag must be true exactly when its list is non-empty, so a section with no notes
     * adds no rows at all.
     */
    private final boolean hasNewPinnedHeader;
    private final boolean hasNewNotesHeader;
    private final boolean hasNewArchivedHeader;
    private final boolean hasOldPinnedHeader;
    /**
     * Consulted only when both compared rows have type 3, so a changed query makes those empty
     * rows differ in content.
     */
    private final String oldSearchQuery;
    private final String newSearchQuery;

    public NoteDiffCallback(
            List<Note> oldNotes,
            List<Note> oldArchivedNotes,
            List<Note> newNotes,
            List<Note> newArchivedNotes,
            List<Note> newPinnedNotes,
            List<Note> oldPinnedNotes,
            boolean hasNewNotesHeader,
            boolean hasNewArchivedHeader,
            boolean hasNewPinnedHeader,
            boolean hasOldPinnedHeader,
            Section.State oldNotesLoadState,
            Section.State oldArchivedLoadState,
            Section.State newNotesLoadState,
            Section.State newArchivedLoadState,
            Section.State newPinnedLoadState,
            Section.State oldPinnedLoadState,
            String oldSearchQuery,
            String newSearchQuery) {
        this.oldNotes = oldNotes;
        this.oldArchivedNotes = oldArchivedNotes;
        this.newNotes = newNotes;
        this.newArchivedNotes = newArchivedNotes;
        this.newPinnedNotes = newPinnedNotes;
        this.oldPinnedNotes = oldPinnedNotes;
        this.hasNewNotesHeader = hasNewNotesHeader;
        this.hasNewArchivedHeader = hasNewArchivedHeader;
        this.hasNewPinnedHeader = hasNewPinnedHeader;
        this.hasOldPinnedHeader = hasOldPinnedHeader;
        this.oldNotesLoadState = oldNotesLoadState;
        this.oldArchivedLoadState = oldArchivedLoadState;
        this.newNotesLoadState = newNotesLoadState;
        this.newArchivedLoadState = newArchivedLoadState;
        this.newPinnedLoadState = newPinnedLoadState;
        this.oldPinnedLoadState = oldPinnedLoadState;
        this.oldSearchQuery = oldSearchQuery;
        this.newSearchQuery = newSearchQuery;

        {
            // The flag must differ from isEmpty(): a header with 3 notes passes, while a header
            // with 0 notes, or no header with 3 notes, throws.
            boolean check = this.hasNewNotesHeader != newNotes.isEmpty();
            if (!check) {
                throw new IllegalArgumentException();
            }
        }

        {
            boolean check = this.hasNewPinnedHeader != newPinnedNotes.isEmpty();
            if (!check) {
                throw new IllegalArgumentException();
            }
        }

        {
            boolean check = this.hasNewArchivedHeader != newArchivedNotes.isEmpty();
            if (!check) {
                throw new IllegalArgumentException();
            }
        }

        {
            boolean check = this.hasOldPinnedHeader != oldPinnedNotes.isEmpty();
            if (!check) {
                throw new IllegalArgumentException();
            }
        }

        {
            // A section that shows a header must also be in the LOADED state.
            boolean check = !hasNewNotesHeader || newNotesLoadState == Section.State.LOADED;
            if (!check) {
                throw new IllegalArgumentException();
            }
        }

        {
            boolean check = !hasNewPinnedHeader || newPinnedLoadState == Section.State.LOADED;
            if (!check) {
                throw new IllegalArgumentException();
            }
        }

        {
            boolean check = !hasNewArchivedHeader || newArchivedLoadState == Section.State.LOADED;
            if (!check) {
                throw new IllegalArgumentException();
            }
        }

        {
            boolean check = !hasOldPinnedHeader || oldPinnedLoadState == Section.State.LOADED;
            if (!check) {
                throw new IllegalArgumentException();
            }
        }

        // The first section of each layout may be LOADED, EMPTY or LOADING, since countOldNotes
        // and countOldArchived turn the last two into one placeholder row; the other four states
        // must be LOADED.
        ObjectUtils.check(
                this.oldNotesLoadState == Section.State.LOADED
                        || this.oldNotesLoadState == Section.State.EMPTY
                        || this.oldNotesLoadState == Section.State.LOADING);

        ObjectUtils.check(
                this.oldArchivedLoadState == Section.State.LOADED
                        || this.oldArchivedLoadState == Section.State.EMPTY
                        || this.oldArchivedLoadState == Section.State.LOADING);

        ObjectUtils.check(this.newNotesLoadState == Section.State.LOADED);
        ObjectUtils.check(this.newArchivedLoadState == Section.State.LOADED);
        ObjectUtils.check(this.newPinnedLoadState == Section.State.LOADED);

        ObjectUtils.check(this.oldPinnedLoadState == Section.State.LOADED);
    }

    // Item type 9 is a note row; the other values mark headers, empty rows and loading rows.
    private int getNewItemType(int newItemPosition) {
        // Row 0 is the placeholder when the first section is EMPTY (3) or LOADING (6); without
        // this check the next block would report it as a note row, because countOldNotes() returns
        // 1 for those states.
        if (newItemPosition == 0) {
            if (oldNotesLoadState == Section.State.EMPTY) {
                return 3;
            } else if (oldNotesLoadState == Section.State.LOADING) {
                return 6;
            }
        }

        {
            // Example: oldNotes LOADED with 2 notes, newNotes with 3 notes and a header,
            // newPinnedNotes with 1 note and a header gives 8 rows: 0 and 1 are notes, 2 is header
            // type 1, 3 to 5 are notes, 6 is header type 2 and 7 is a note.
            int count = countOldNotes();
            if (newItemPosition < count) {
                return 9;
            } else if (newItemPosition == count) {
                if (newNotesLoadState == Section.State.EMPTY) {
                    return 4;
                } else if (newNotesLoadState == Section.State.LOADING) {
                    return 7;
                } else if (hasNewNotesHeader) {
                    return 1;
                }
            }

            count += countNewItems();
            if (newItemPosition < count) {
                return 9;
            } else if (newItemPosition == count) {
                if (newPinnedLoadState == Section.State.EMPTY) {
                    return 5;
                } else if (newPinnedLoadState == Section.State.LOADING) {
                    return 8;
                } else if (hasNewPinnedHeader) {
                    return 2;
                }
            }
        }

        // Positions past the pinned header are pinned notes.
        return 9;
    }

    /**
     * Same walk as getNewItemType over countOldArchived(), countNewArchived() and
     * countOldPinned(), returning the same type numbers for the matching rows.
     */
    private int getOldItemType(int oldItemPosition) {
        if (oldItemPosition == 0) {
            if (oldArchivedLoadState == Section.State.EMPTY) {
                return 3;
            } else if (oldArchivedLoadState == Section.State.LOADING) {
                return 6;
            }
        }

        {
            int count = countOldArchived();
            if (oldItemPosition < count) {
                return 9;
            } else if (oldItemPosition == count) {
                if (newArchivedLoadState == Section.State.EMPTY) {
                    return 4;
                } else if (newArchivedLoadState == Section.State.LOADING) {
                    return 7;
                } else if (hasNewArchivedHeader) {
                    return 1;
                }
            }

            count += countNewArchived();
            if (oldItemPosition < count) {
                return 9;
            } else if (oldItemPosition == count) {
                if (oldPinnedLoadState == Section.State.EMPTY) {
                    return 5;
                } else if (oldPinnedLoadState == Section.State.LOADING) {
                    return 8;
                } else if (hasOldPinnedHeader) {
                    return 2;
                }
            }
        }

        return 9;
    }

    private int countNewPinned() {
        int count = 0;
        count += newPinnedNotes.size();
        if (hasNewPinnedHeader) {
            ++count;
        }

        return count;
    }

    /**
     * Notes plus one row for the header; 0 when newNotes is empty, since the constructor then
     * requires the header flag to be false.
     */
    private int countNewItems() {
        int count = 0;
        count += newNotes.size();
        if (hasNewNotesHeader) {
            ++count;
        }

        return count;
    }

    /**
     * The first section has no header: EMPTY or LOADING shows a single placeholder row whatever
     * oldNotes holds, otherwise one row per note.
     */
    private int countOldNotes() {
        if (oldNotesLoadState == Section.State.EMPTY) {
            return 1;
        } else if (oldNotesLoadState == Section.State.LOADING) {
            return 1;
        }

        return oldNotes.size();
    }

    private int countNewArchived() {
        int count = 0;
        count += newArchivedNotes.size();
        if (hasNewArchivedHeader) {
            ++count;
        }

        return count;
    }

    private int countOldArchived() {
        if (oldArchivedLoadState == Section.State.EMPTY) {
            return 1;
        } else if (oldArchivedLoadState == Section.State.LOADING) {
            return 1;
        }

        return oldArchivedNotes.size();
    }

    private int countOldPinned() {
        int count = 0;
        count += oldPinnedNotes.size();
        if (hasOldPinnedHeader) {
            ++count;
        }

        return count;
    }

    @Override
    public int getNewListSize() {
        // Sum of the three section counts, matching the walk in getNewItemType; with the example
        // above, 2 + 4 + 2 = 8.
        return countOldNotes()
                + countNewItems()
                + countNewPinned();
    }

    @Override
    public int getOldListSize() {
        return countOldArchived()
                + countNewArchived()
                + countOldPinned();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Non-note rows carry no Note, so their content is compared by type alone, except type 3
        // empty rows, whose content also depends on the search query.
        int oldItemType = getOldItemType(oldItemPosition);
        if (oldItemType != 9) {
            int newItemType = getNewItemType(newItemPosition);
            if (oldItemType == 3
                    && newItemType == 3) {
                return ObjectUtils.stringsEqual(oldSearchQuery, newSearchQuery);
            }

            // Calls getNewItemType again rather than reusing newItemType; the result is the same.
            return getNewItemType(newItemPosition) == oldItemType;
        }

        boolean check = oldItemType == 9;
        ObjectUtils.check(check);
        // A note row never matches a header or placeholder row.
        if (getNewItemType(newItemPosition) != 9) {
            return false;
        }

        Note oldNote;
        int oldArchivedCount = countOldArchived();
        int newArchivedCount = countNewArchived();
        // Maps the old position to a list index. Example: 2 old archived notes, then a header and
        // 3 new archived notes, give counts 2 and 4; position 3 gives offset 3 - 2 = 1, minus 1
        // for the header, so index 0 of newArchivedNotes. The header position itself never gets
        // here, since it has type 1.
        if (oldItemPosition < oldArchivedCount) {
            oldNote = oldArchivedNotes.get(oldItemPosition);
        } else if (oldItemPosition < (oldArchivedCount + newArchivedCount)) {
            int offset = oldItemPosition - oldArchivedCount;
            if (hasNewArchivedHeader) {
                --offset;
            }

            oldNote = newArchivedNotes.get(offset);
        } else {
            int offset = oldItemPosition - oldArchivedCount - newArchivedCount;
            if (hasOldPinnedHeader) {
                --offset;
            }

            oldNote = oldPinnedNotes.get(offset);
        }

        Note newNote;
        int oldNotesCount = countOldNotes();
        int newNotesCount = countNewItems();
        // Same mapping for the new position, over oldNotes, newNotes and newPinnedNotes.
        if (newItemPosition < oldNotesCount) {
            newNote = oldNotes.get(newItemPosition);
        } else if (newItemPosition < (oldNotesCount + newNotesCount)) {
            int offset = newItemPosition - oldNotesCount;
            if (hasNewNotesHeader) {
                --offset;
            }

            newNote = newNotes.get(offset);
        } else {
            int offset = newItemPosition - oldNotesCount - newNotesCount;
            if (hasNewPinnedHeader) {
                --offset;
            }

            newNote = newPinnedNotes.get(offset);
        }

        // Content equality is delegated to PlainNote.equals on the wrapped plain notes.
        return oldNote.getPlainNote().equals(newNote.getPlainNote());
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        int oldItemType = getOldItemType(oldItemPosition);
        if (oldItemType != 9) {
            // Placeholder and header rows are the same item when their types match; DiffUtil then
            // calls areContentsTheSame, which is where a changed search query on type 3 rows shows
            // up.
            return getNewItemType(newItemPosition) == oldItemType;
        }

        boolean check = oldItemType == 9;
        ObjectUtils.check(check);
        if (getNewItemType(newItemPosition) != 9) {
            return false;
        }

        // This position mapping repeats the one in areContentsTheSame, so a layout change has to
        // be made in both, and in the type and count methods.
        Note oldNote;
        int oldArchivedCount = countOldArchived();
        int newArchivedCount = countNewArchived();
        if (oldItemPosition < oldArchivedCount) {
            oldNote = oldArchivedNotes.get(oldItemPosition);
        } else if (oldItemPosition < (oldArchivedCount + newArchivedCount)) {
            int offset = oldItemPosition - oldArchivedCount;
            if (hasNewArchivedHeader) {
                --offset;
            }

            oldNote = newArchivedNotes.get(offset);
        } else {
            int offset = oldItemPosition - oldArchivedCount - newArchivedCount;
            if (hasOldPinnedHeader) {
                --offset;
            }

            oldNote = oldPinnedNotes.get(offset);
        }

        Note newNote;
        int oldNotesCount = countOldNotes();
        int newNotesCount = countNewItems();
        if (newItemPosition < oldNotesCount) {
            newNote = oldNotes.get(newItemPosition);
        } else if (newItemPosition < (oldNotesCount + newNotesCount)) {
            int offset = newItemPosition - oldNotesCount;
            if (hasNewNotesHeader) {
                --offset;
            }

            newNote = newNotes.get(offset);
        } else {
            int offset = newItemPosition - oldNotesCount - newNotesCount;
            if (hasNewPinnedHeader) {
                --offset;
            }

            newNote = newPinnedNotes.get(offset);
        }

        PlainNote oldPlainNote = oldNote.getPlainNote();
        PlainNote newPlainNote = newNote.getPlainNote();

        long oldId = oldPlainNote.getId();
        long newId = newPlainNote.getId();
        // Identity is the database id when ObjectUtils.isPositive holds for both ids; otherwise
        // the UUIDs are compared with ObjectUtils.equalsNullSafe.
        if (ObjectUtils.isPositive(oldId) && ObjectUtils.isPositive(newId)) {
            return oldId == newId;
        } else {
            return ObjectUtils.equalsNullSafe((Object) oldPlainNote.getUuid(), (Object) newPlainNote.getUuid());
        }
    }
}
