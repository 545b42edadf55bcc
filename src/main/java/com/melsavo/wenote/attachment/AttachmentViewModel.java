package com.melsavo.wenote.attachment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public class AttachmentViewModel extends ViewModel
{
    private final MutableLiveData<AttachmentPair> resultLiveData = new MutableLiveData<>();
    /**
     * Copy-on-write so futures can be added while another thread iterates, without
     * ConcurrentModificationException.
     */
    private final List<Future<?>> futures = new CopyOnWriteArrayList<>();

    public void addFuture(Future<?> future)
    {
        futures.add(future);
    }

    public MutableLiveData<AttachmentPair> getResultLiveData()
    {
        return resultLiveData;
    }

    /**
     * True when the list is empty.
     */
    public boolean allFuturesDone()
    {
        for (Future<?> f : futures)
        {
            if (!f.isDone())
            {
                return false;
            }
        }

        return true;
    }

    public void removeDoneFutures()
    {
        // Walks backwards so removing by index never shifts entries still to be visited.
        for (int i = futures.size() - 1; i >= 0; --i)
        {
            Future<?> f = futures.get(i);
            if (f.isDone())
            {
                futures.remove(i);
            }
        }
    }

    /**
     * Hands over the future of a newly submitted attachment job; same as addFuture.
     */
    public void setFuture(Future<?> future)
    {
        addFuture(future);
    }

    /**
     * Called right after setFuture: forgets the jobs that have already finished, so the list only
     * tracks running ones.
     */
    public void forgetFinishedJobs()
    {
        removeDoneFutures();
    }

    /**
     * True when no attachment job is still running (or none was ever handed over).
     */
    public boolean isIdle()
    {
        return allFuturesDone();
    }
}
