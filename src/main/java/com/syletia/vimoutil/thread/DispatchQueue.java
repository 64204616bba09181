package com.syletia.vimoutil.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A serial queue: runnables run one at a time, in the order posted, on one thread. Without a
 * looper the queue starts its own HandlerThread under the given name.
 */
public class DispatchQueue {
    private final Handler mHandler;

    public DispatchQueue(String name, Looper looper) {
        if (looper == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            looper = thread.getLooper();
        }
        mHandler = new Handler(looper);
    }

    public void postRunnable(Runnable runnable) {
        mHandler.post(runnable);
    }
}
