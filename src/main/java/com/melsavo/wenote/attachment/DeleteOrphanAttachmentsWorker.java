/*
 * Background job that deletes orphaned attachment files through AttachmentUtils while holding the
 * SyncWorker lock, so it never overlaps other code synchronizing on that lock. It skips the
 * cleanup while a refresh is pending or the note editor is open, and it clears the
 * shouldDeleteOrphanAttachments option only after a successful run.
 */
package com.melsavo.wenote.attachment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.sync.SyncWorker;

public class DeleteOrphanAttachmentsWorker extends Worker
{
    public DeleteOrphanAttachmentsWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters)
    {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork()
    {
        synchronized (SyncWorker.getLock())
        {
            return performOrphanCleanup();
        }
    }

    public ListenableWorker.Result performOrphanCleanup()
    {
        if (WeNoteOptions.isRefreshPending() || WeNoteOptions.isNoteEditorOpen())
        {
            ObjectUtils.logEvent("com.melsavo.wenote.attachment.DeleteOrphanAttachmentsWorker", "_doWork", "failure");
            // Reports success even when skipped, so WorkManager does not retry; the option stays
            // set for a later run.
            return ListenableWorker.Result.success();
        }

        boolean result = AttachmentUtils.deleteOrphanAttachments();
        if (result)
        {
            WeNoteOptions.setShouldDeleteOrphanAttachments(false);
            ObjectUtils.logEvent("com.melsavo.wenote.attachment.DeleteOrphanAttachmentsWorker", "_doWork", "success");
        }
        else
        {
            ObjectUtils.logEvent("com.melsavo.wenote.attachment.DeleteOrphanAttachmentsWorker", "_doWork", "unknown");
        }

        return ListenableWorker.Result.success();
    }
}
