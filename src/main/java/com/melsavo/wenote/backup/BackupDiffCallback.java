/*
 * Tells DiffUtil how a single-section backup list changed between two snapshots. Each snapshot is
 * either one empty or loading row, or a header row followed by one row per backup. The constructor
 * rejects inconsistent header and state pairs, and the list sizes and per-position view types are
 * derived from those pairs. areItemsTheSame matches backups by positive id or else by uuid, while
 * areContentsTheSame compares the header by summed backup sizes and each backup by equals.
 */
package com.melsavo.wenote.backup;

import androidx.recyclerview.widget.DiffUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Backup;

import java.util.List;

public class BackupDiffCallback extends DiffUtil.Callback {

    /**
     * The new fields describe the list about to be shown and the old fields describe the one
     * currently displayed. The list references are stored as given.
     */
    private final List<Backup> newBackups;
    private final List<Backup> oldBackups;
    private final boolean newHasHeader;
    private final boolean oldHasHeader;
    private final Section.State newState;
    private final Section.State oldState;

    public BackupDiffCallback(
            List<Backup> newBackups,
            List<Backup> oldBackups,
            boolean newHasHeader,
            boolean oldHasHeader,
            Section.State newState,
            Section.State oldState) {
        this.newBackups = newBackups;
        this.oldBackups = oldBackups;
        this.newHasHeader = newHasHeader;
        this.oldHasHeader = oldHasHeader;
        this.newState = newState;
        this.oldState = oldState;

        // A header must be present exactly when the list is non-empty. For example, a header flag
        // of true with an empty list throws, and so does false with three backups.
        if (this.newHasHeader == newBackups.isEmpty()) {
            throw new java.lang.IllegalArgumentException();
        }

        if (this.oldHasHeader == oldBackups.isEmpty()) {
            throw new java.lang.IllegalArgumentException();
        }

        // A header also requires LOADED, so a header paired with EMPTY or LOADING is rejected.
        if (this.newHasHeader && this.newState != Section.State.LOADED) {
            throw new java.lang.IllegalArgumentException();
        }

        if (this.oldHasHeader && this.oldState != Section.State.LOADED) {
            throw new java.lang.IllegalArgumentException();
        }

        // Only LOADED, EMPTY and LOADING are supported, and any other section state fails the
        // check.
        ObjectUtils.check(
                this.newState == Section.State.LOADED
                || this.newState == Section.State.EMPTY
                || this.newState == Section.State.LOADING);

        ObjectUtils.check(
                this.oldState == Section.State.LOADED
                || this.oldState == Section.State.EMPTY
                || this.oldState == Section.State.LOADING);
    }

    // View types: 1 = empty, 2 = loading, 3 = header, 4 = backup item.
    private int newViewType(int newItemPosition) {
        // Only position 0 can be a special row. Every later position, and position 0 when LOADED
        // without a header, is a backup row.
        if (newItemPosition == 0) {
            if (newState == Section.State.EMPTY) {
                return 1;
            }
            if (newState == Section.State.LOADING) {
                return 2;
            }
            if (newHasHeader) {
                return 3;
            }
        }
        return 4;
    }

    @Override
    public int getOldListSize() {
        // A loading or empty snapshot shows a single placeholder row whatever the list holds. A
        // LOADED snapshot with a header and 3 backups gives 4.
        if (oldState == Section.State.LOADING
                || oldState == Section.State.EMPTY) {
            return 1;
        }

        int result = oldBackups.size();
        if (oldHasHeader) {
            result += 1;
        }
        return result;
    }

    @Override
    public int getNewListSize() {
        if (newState == Section.State.LOADING
                || newState == Section.State.EMPTY) {
            return 1;
        }

        int result = newBackups.size();
        if (newHasHeader) {
            result += 1;
        }
        return result;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Non-backup rows count as the same item only when their types match, so a loading row
        // that becomes an empty row is treated as a removal plus an insertion.
        int oldType = oldViewType(oldItemPosition);
        if (oldType != 4) {
            return newViewType(newItemPosition) == oldType;
        }

        ObjectUtils.check(oldType == 4);
        if (newViewType(newItemPosition) != 4) {
            return false;
        }

        // Subtracting one skips the header row, so with a header, position 1 maps to backup index
        // 0.
        Backup oldBackup
                = oldBackups.get(oldHasHeader ? oldItemPosition - 1 : oldItemPosition);
        Backup newBackup
                = newBackups.get(newHasHeader ? newItemPosition - 1 : newItemPosition);

        long oldId = oldBackup.getId();
        long newId = newBackup.getId();
        // Ids are trusted only when both are positive; otherwise identity falls back to comparing
        // uuids through ObjectUtils.equalsNullSafe.
        if (ObjectUtils.isPositive(oldId)
                && ObjectUtils.isPositive(newId)) {
            return oldId == newId;
        }

        return ObjectUtils.equalsNullSafe(
                oldBackup.getUuid(),
                newBackup.getUuid());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        int oldType = oldViewType(oldItemPosition);
        if (oldType != 4) {
            // The header row's content is judged by the total bytes across every backup in each
            // list, so 100 + 200 against 300 counts as unchanged and the header is not rebound.
            if (oldType == 3) {
                if (newViewType(newItemPosition) != oldType) {
                    return false;
                }
                return totalSize(oldBackups) == totalSize(newBackups);
            } else {
                return newViewType(newItemPosition) == oldType;
            }
        }

        ObjectUtils.check(oldType == 4);
        if (newViewType(newItemPosition) != 4) {
            return false;
        }

        Backup oldBackup
                = oldBackups.get(oldHasHeader ? oldItemPosition - 1 : oldItemPosition);
        Backup newBackup
                = newBackups.get(newHasHeader ? newItemPosition - 1 : newItemPosition);
        // A backup row is rebound whenever Backup.equals reports a difference.
        return oldBackup.equals(newBackup);
    }

    /**
     * Sums the sizes into a long, and an empty list gives 0.
     */
    private static long totalSize(List<Backup> backups) {
        long size = 0;
        for (Backup backup : backups) {
            size = size + backup.getSize();
        }
        return size;
    }

    /**
     * Mirrors newViewType for the old snapshot, using oldState and oldHasHeader.
     */
    private int oldViewType(int oldItemPosition) {
        if (oldItemPosition == 0) {
            if (oldState == Section.State.EMPTY) {
                return 1;
            }
            if (oldState == Section.State.LOADING) {
                return 2;
            }
            if (oldHasHeader) {
                return 3;
            }
        }
        return 4;
    }
}
