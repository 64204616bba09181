/*
 * Runs work items on a pool of daemon threads, with the queue's own pending and running lists
 * guarded by its monitor. enqueue appends to mPending. schedule then moves entries from its head
 * to mRunning while fewer than mMaxConcurrent run, and hands each to the executor. run calls the
 * item, reports to the entry's listener, removes the entry, wakes any waiter and schedules the
 * next one. Cancelling drops pending entries and reports them on the caller's thread. Running
 * items only get their flag set, and run reports them once doInBackground returns.
 */
package com.jalvomex.vidmakeditor.trump.utils.workqueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs work items in the background, at most maxConcurrent at a time, in the order queued.
 * Listeners are called on the worker thread (or, for an item cancelled before it started, on the
 * thread that cancelled it). An item cancelled before or while it runs ends with onCancel and is
 * then released; a finished item gets onComplete and is left to the caller, who may still read
 * its result.
 */
public class VLWorkQueue {
    public static abstract class VLWorkItem {
        /**
         * The flag is set from a cancelling thread and read by the worker thread, so it is
         * volatile.
         */
        private volatile boolean mCanceled = false;

        public abstract String getUniqueID();

        public abstract int doInBackground();

        public void release() {
        }

        public boolean isCanceled() {
            return mCanceled;
        }

        public void cancel() {
            mCanceled = true;
        }
    }

    public interface VLWorkListener {
        void onComplete(VLWorkQueue workQueue, VLWorkItem workItem, int result);

        void onCancel(VLWorkQueue workQueue, VLWorkItem workItem);
    }

    private static class Entry {
        final VLWorkItem item;
        final VLWorkListener listener;
        /**
         * Null until run starts the item. It is set and read only under the queue's monitor.
         */
        Thread thread;

        Entry(VLWorkItem item, VLWorkListener listener) {
            this.item = item;
            this.listener = listener;
        }
    }

    private final int mMaxConcurrent;
    private final LinkedList<Entry> mPending = new LinkedList<>();
    private final List<Entry> mRunning = new ArrayList<>();
    private final ThreadPoolExecutor mExecutor;

    public VLWorkQueue(int maxConcurrent) {
        // Keeps at least one worker, so 0 or a negative count gives 1.
        mMaxConcurrent = Math.max(1, maxConcurrent);
        mExecutor = new ThreadPoolExecutor(mMaxConcurrent, mMaxConcurrent, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread thread = new Thread(r, "VLWorkQueue");
                    thread.setDaemon(true);
                    return thread;
                });
        // Even core threads exit after 10 s idle, so an unused queue holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void enqueue(VLWorkItem item, VLWorkListener listener) {
        synchronized (this) {
            mPending.add(new Entry(item, listener));
        }
        schedule();
    }

    /** Cancels every queued or running item with this ID. */
    public void cancel(String uniqueID) {
        // Dropped entries are collected under the lock and reported after it is released, so
        // listeners never run while holding the monitor.
        List<Entry> dropped = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Entry> it = mPending.iterator(); it.hasNext(); ) {
                Entry entry = it.next();
                // Every entry with an equal ID matches, so duplicates are all cancelled. A null ID
                // matches nothing.
                if (uniqueID != null && uniqueID.equals(entry.item.getUniqueID())) {
                    it.remove();
                    dropped.add(entry);
                }
            }
            for (Entry entry : mRunning) {
                if (uniqueID != null && uniqueID.equals(entry.item.getUniqueID()))
                    entry.item.cancel();
            }
        }
        notifyDropped(dropped);
    }

    public void cancelAll() {
        List<Entry> dropped;
        synchronized (this) {
            dropped = new ArrayList<>(mPending);
            mPending.clear();
            for (Entry entry : mRunning)
                entry.item.cancel();
        }
        notifyDropped(dropped);
    }

    /** Cancels everything and returns once no item is running (other than the caller's own). */
    public void cancelAllSync() {
        cancelAll();
        synchronized (this) {
            // Waits for the worker's notifyAll in run. Entries not yet started count as running.
            // The caller's own entry is skipped, so a listener calling this on a worker does not
            // wait for itself.
            while (hasRunningOtherThan(Thread.currentThread())) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // Returns early with the interrupt restored, so items may still be running.
                    return;
                }
            }
        }
    }

    private boolean hasRunningOtherThan(Thread thread) {
        for (Entry entry : mRunning) {
            if (entry.thread != thread)
                return true;
        }
        return false;
    }

    private void schedule() {
        synchronized (this) {
            while (mRunning.size() < mMaxConcurrent && !mPending.isEmpty()) {
                Entry entry = mPending.removeFirst();
                // The entry is counted as running before it is submitted, so the loop cannot
                // exceed the limit.
                mRunning.add(entry);
                mExecutor.execute(() -> run(entry));
            }
        }
    }

    private void run(Entry entry) {
        synchronized (this) {
            entry.thread = Thread.currentThread();
        }
        try {
            // An item cancelled after scheduling but before it starts skips doInBackground, and
            // its result is 0.
            int result = entry.item.isCanceled() ? 0 : entry.item.doInBackground();
            // Checked again after the work, so a cancel during doInBackground turns the outcome
            // into onCancel and the result is dropped.
            if (entry.item.isCanceled()) {
                entry.listener.onCancel(this, entry.item);
                entry.item.release();
            } else {
                entry.listener.onComplete(this, entry.item, result);
            }
        } finally {
            synchronized (this) {
                // In finally, so a throwing item or listener still frees its slot and lets the
                // next entry start.
                mRunning.remove(entry);
                notifyAll();
            }
            schedule();
        }
    }

    private void notifyDropped(List<Entry> dropped) {
        for (Entry entry : dropped) {
            // The flag is set before onCancel, so the listener sees isCanceled true.
            entry.item.cancel();
            entry.listener.onCancel(this, entry.item);
            entry.item.release();
        }
    }
}
