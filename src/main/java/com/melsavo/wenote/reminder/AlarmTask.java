/*
 * Background thread that records a fired reminder. It saves the fire time as the note's last
 * reminder time, saves nextTime as the active time when it is above zero, and refreshes the note
 * list widget.
 */
package com.melsavo.wenote.reminder;

import android.content.BroadcastReceiver;

import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.widget.WidgetUtils;

class AlarmTask extends Thread {
    final AlarmBroadcastReceiver receiver;
    final long reminderId;
    final long alarmTime;
    final long nextTime;
    final BroadcastReceiver.PendingResult pendingResult;

    AlarmTask(
            AlarmBroadcastReceiver receiver,
            long reminderId,
            long alarmTime,
            long nextTime,
            BroadcastReceiver.PendingResult pendingResult) {
        this.receiver = receiver;
        this.reminderId = reminderId;
        this.alarmTime = alarmTime;
        this.nextTime = nextTime;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        try {
            // alarmTime is passed for both timestamp arguments.
            NoteRepository.INSTANCE.saveReminderLastTimestamp(reminderId, alarmTime, alarmTime);

            if (this.nextTime > 0) {
                NoteRepository.INSTANCE.saveReminderActiveTimestamp(reminderId, nextTime, System.currentTimeMillis());
            }
            WidgetUtils.sendNoteListAppWidgetUpdate();
        }
        finally {
            if (pendingResult != null) {
                pendingResult.finish();
            }
        }
    }
}
