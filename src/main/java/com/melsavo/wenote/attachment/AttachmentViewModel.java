package com.melsavo.wenote.attachment;

import androidx.lifecycle.J;
import androidx.lifecycle.w;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public class AttachmentViewModel extends J
{
    private final w<AttachmentPair> resultLiveData = new w<>();
    /**
     * Copy-on-write so futures can be added while another thread iterates, without
     * ConcurrentModificationException.
     */
    private final List<Future<?>> futures = new CopyOnWriteArrayList<>();

    public void addFuture(Future<?> future)
    {
        futures.add(future);
    }

    public w<AttachmentPair> getResultLiveData()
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
}
