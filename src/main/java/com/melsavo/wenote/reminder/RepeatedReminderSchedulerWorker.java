/*
 * Background job that moves repeating reminders forward. It loads every note with a repeating
 * reminder and asks ReminderUtils to schedule each one's next occurrence from its stored reminder
 * fields and the current time. Only a positive result is saved back as the note's active
 * timestamp. One static lock makes runs in the same process take turns.
 */
package com.melsavo.wenote.reminder;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.repository.NoteRepository;

import java.util.List;

public class RepeatedReminderSchedulerWorker extends Worker{
    /**
     * Static, so overlapping worker instances in one process cannot schedule the same notes twice
     * at once.
     */
    private static final Object lock = new Object();

    public RepeatedReminderSchedulerWorker(Context context, WorkerParameters workerParams){
        super(context, workerParams);
    }

    @Override
    public Result doWork(){
        synchronized(lock){
            return scheduleReminders();
        }
    } // end method doWork

    /**
     * Returns success after the loop ends, whatever each note's outcome was.
     */
    public Result scheduleReminders(){
        List<Note> notes = NoteRepository.INSTANCE.getRepeatingReminderNotesSync();
        for(Note note : notes){
            PlainNote plainNote = note.getPlainNote();
            long jotId = plainNote.getId();
            long nextTimestamp = ReminderUtils.scheduleNextOccurrence(
                    note,
                    plainNote.getReminderType(),
                    plainNote.getReminderRepeat(),
                    plainNote.getReminderRepeatFrequency(),
                    plainNote.getReminderDayOfWeekBitwise(),
                    plainNote.getReminderTimestamp(),
                    plainNote.getReminderEndTimestamp(),
                    plainNote.getReminderActiveTimestamp(),
                    System.currentTimeMillis(),
                    0L);
            // A result of 0 or less leaves the stored active timestamp as it was.
            if(nextTimestamp > 0){
                // The clock is read again here, so the saved time can be slightly later than the
                // "now" used to compute the occurrence.
                NoteRepository.INSTANCE.saveReminderActiveTimestamp(jotId, nextTimestamp, System.currentTimeMillis());
            }
        }
        return Result.success();
    } // end method scheduleReminders
} // end class RepeatedReminderSchedulerWorker
