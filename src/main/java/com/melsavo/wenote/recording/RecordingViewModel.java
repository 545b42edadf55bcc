package com.melsavo.wenote.recording;

import androidx.lifecycle.J;
import androidx.lifecycle.w;

import com.melsavo.wenote.model.Recording;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * Holds recordings and background tasks. The copy-on-write list lets tasks be added while another
 * thread iterates it.
 */
public class RecordingViewModel extends J {
    private final w<Recording> recordings;
    private final List<Future<?>> tasks;

    public RecordingViewModel() {
        recordings = new w<>();
        tasks = new CopyOnWriteArrayList<>();
    }

    public void addTask(Future<?> task) {
        tasks.add(task);
    }

    public w<Recording> getRecordings() {
        return recordings;
    }

    public boolean allTasksDone() {
        for (Future<?> task : tasks) {
            if (!task.isDone()) {
                return false;
            }
        }

        return true;
    }

    public void removeCompletedTasks() {
        // Walks backwards so removing an index never skips the next element.
        for (int i = (tasks.size() - 1); i >= 0; --i) {
            if (tasks.get(i).isDone()) {
                tasks.remove(i);
            }
        }
    }
}
