/*
 * Checks the cleanup of old trash. Notes trashed 31 and 29 days ago are inserted, the app is
 * launched and left, and WorkManager is queried by the worker's tag. The one enqueued request is
 * then run by constructing TrashedNoteCleanupWorker with that request's id and calling doWork on a
 * worker thread, after which only the older note must be gone. A second test relaunches the
 * activity and expects the scheduled request to be cancelled.
 */
package com.melsavo.wenote.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/** Leaving the app schedules the cleanup of old trash; the worker deletes what is past the limit. */
@RunWith(RobolectricTestRunner.class)
public class TrashedNoteCleanupWorkerTest {
    /**
     * WorkManager adds a worker's fully qualified class name as a tag to each of its requests, so
     * this string finds the cleanup requests.
     */
    private static final String TAG = "com.melsavo.wenote.trash.TrashedNoteCleanupWorker";

    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Rule
    public ExternalResource process = TestSupport.processRule();

    /**
     * Backdates the trashed timestamp by whole days. For 31 days the timestamp is now minus 31 ×
     * 86,400,000 ms, so a 30-day limit falls between the 31-day and 29-day notes.
     */
    private static long insertTrashed(String title, long daysAgo) {
        Note note = TestSupport.note(title, "");
        note.getPlainNote().setTrashed(true);
        note.getPlainNote().setTrashedTimestamp(System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS);
        return TestSupport.insert(note);
    }

    @Test
    public void leavingTheAppSchedulesTheWorkerThatDeletesOnlyNotesTrashedOver30DaysAgo() throws Exception {
        long old = insertTrashed("Old receipt", 31);
        long recent = insertTrashed("Passport number", 29);

        TestSupport.launchAndLeave();

        // Only ENQUEUED requests are counted, since requests with the same tag may also exist in
        // other states.
        List<WorkInfo> enqueued = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(TestSupport.context()).getWorkInfosByTag(TAG).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                enqueued.add(info);
            }
        }
        assertEquals(1, enqueued.size());

        // The worker is built by hand with the enqueued request's id and tag so that its Result
        // can be asserted directly, with no WorkManager execution involved.
        TrashedNoteCleanupWorker worker = new TrashedNoteCleanupWorker(TestSupport.context(),
                new WorkerParameters(enqueued.get(0).getId(), Data.EMPTY, Collections.singletonList(TAG),
                        new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(),
                        null, null, null, null));
        // doWork runs through TestSupport.onWorker, off the main thread, because the database
        // refuses main-thread access.
        assertEquals(ListenableWorker.Result.success(), TestSupport.onWorker(worker::doWork));

        assertNull(TestSupport.storedNote(old));
        assertNotNull(TestSupport.storedNote(recent));
    }

    @Test
    public void returningToTheAppCancelsTheWorkerThatLeavingScheduled() throws Exception {
        MainActivity left = TestSupport.launchAndLeave();
        // A fresh MainActivity built from the left activity's intent models the user coming back
        // to the app.
        Robolectric.buildActivity(MainActivity.class, left.getIntent()).setup();
        TestSupport.idle(2);

        List<WorkInfo.State> states = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(TestSupport.context()).getWorkInfosByTag(TAG).get()) {
            states.add(info.getState());
        }
        // The request must end CANCELLED rather than merely be missing, and no request with the
        // tag may still be ENQUEUED.
        assertTrue(states.contains(WorkInfo.State.CANCELLED));
        assertFalse(states.contains(WorkInfo.State.ENQUEUED));
    }
}
