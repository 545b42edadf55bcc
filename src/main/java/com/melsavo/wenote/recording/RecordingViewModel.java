package com.melsavo.wenote.recording;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melsavo.wenote.model.Recording;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * Holds the saved recording and background tasks. The copy-on-write list lets tasks be added while another
 * thread iterates it.
 */
public class RecordingViewModel extends ViewModel {
    private final MutableLiveData<Recording> savedRecording;
    private final List<Future<?>> tasks;

    public RecordingViewModel() {
        savedRecording = new MutableLiveData<>();
        tasks = new CopyOnWriteArrayList<>();
    }

    public void addTask(Future<?> task) {
        tasks.add(task);
    }

    public MutableLiveData<Recording> getSavedRecording() {
        return savedRecording;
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

    /**
     * The saved recording is posted here; same LiveData as getSavedRecording.
     */
    public MutableLiveData<Recording> getResultLiveData() {
        return getSavedRecording();
    }

    /**
     * Hands over the future of a newly submitted save job; same as addTask.
     */
    public void setFuture(Future<?> future) {
        addTask(future);
    }

    /**
     * Called right after setFuture: forgets the jobs that have already finished, so the list only
     * tracks running ones.
     */
    public void forgetFinishedJobs() {
        removeCompletedTasks();
    }

    /**
     * True when no save job is still running (or none was ever handed over).
     */
    public boolean isIdle() {
        return allTasksDone();
    }
}
