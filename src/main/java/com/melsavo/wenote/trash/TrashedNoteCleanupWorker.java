/*
 * Runs as background work that permanently deletes notes trashed more than 30 days ago, with their
 * files, while holding the lock SyncWorker hands out. A pending refresh or an open note editor
 * skips the run, which is logged as failure but still returns success.
 */
package com.melsavo.wenote.trash;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.sync.SyncWorker;

import java.util.List;

public class TrashedNoteCleanupWorker extends Worker {

    public TrashedNoteCleanupWorker(Context uiContext, WorkerParameters parameters) {
        super(uiContext, parameters);
    }

    @Override
    public Result doWork() {
        // Work done inside this block cannot overlap other code synchronized on the same lock.
        synchronized (SyncWorker.getLock()) {
            return this.doCleanup();
        }
    }

    private Result doCleanup() {
        // 30 × 86,400,000 ms = 2,592,000,000 ms; DAY_IN_MILLIS is a long, so the product cannot
        // overflow int.
        long oneMonthAgo = System.currentTimeMillis() - (30 * DateUtils.DAY_IN_MILLIS);
        if (WeNoteOptions.isRefreshPending() || WeNoteOptions.isNoteEditorOpen()) {
            ObjectUtils.logEvent("com.melsavo.wenote.trash.TrashedNoteCleanupWorker", "_doWork", "failure");
        } else {
            List<Note> notes = NoteRepository.INSTANCE.getNotesTrashedBeforeSync(oneMonthAgo);
            // Both branches log the same two events, so an empty result logs success and 0.
            if (!notes.isEmpty()) {
                NoteRepository.INSTANCE.deleteNotesAndFiles(notes);
                ObjectUtils.logEvent("com.melsavo.wenote.trash.TrashedNoteCleanupWorker", "_doWork", "success");
                ObjectUtils.logEvent("com.melsavo.wenote.trash.TrashedNoteCleanupWorker", "_doWork", Integer.toString(notes.size()));
            } else {
                ObjectUtils.logEvent("com.melsavo.wenote.trash.TrashedNoteCleanupWorker", "_doWork", "success");
                ObjectUtils.logEvent("com.melsavo.wenote.trash.TrashedNoteCleanupWorker", "_doWork", Integer.toString(notes.size()));
            }
        }

        return Result.success();
    }
}
