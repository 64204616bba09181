package com.syletia.vimomodule.generator;

import android.util.Log;

import java.io.File;

/**
 * Runs one generation on a worker thread and reports it to the listener: progress from 0 to 1,
 * then onFinish(path, true) when the file is written, onFinish(path, false) after a cancel (the
 * partial file deleted), or onError(message) alone when the run fails (the partial file deleted
 * too). The state is set before the listener is told, so it can be read again afterwards.
 */
public abstract class VLGeneratorBase {
    private static final String TAG = "VLGenerator";

    private static final int STATE_READY = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_COMPLETE = 2;
    private static final int STATE_CANCELED = 3;
    private static final int STATE_ERROR = 4;

    protected final String mOutputPath;
    private volatile VLGeneratorListener mListener;
    private volatile int mState = STATE_READY;
    private volatile boolean mCancelRequested = false;

    protected VLGeneratorBase(String outputPath) {
        mOutputPath = outputPath;
    }

    public void setListener(VLGeneratorListener listener) {
        mListener = listener;
    }

    /** Starts the worker thread; a generator runs once. */
    public synchronized void start() {
        if (mState != STATE_READY) return;
        mState = STATE_RUNNING;
        new Thread(this::run, getClass().getSimpleName()).start();
    }

    /** Asks the run to stop at its next step. */
    public void cancel() {
        mCancelRequested = true;
    }

    public boolean isComplete() {
        return mState == STATE_COMPLETE;
    }

    public boolean isError() {
        return mState == STATE_ERROR;
    }

    public boolean isCanceled() {
        return mState == STATE_CANCELED;
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    protected boolean isCancelRequested() {
        return mCancelRequested;
    }

    /**
     * Writes the whole output, calling reportProgress on the way, and returns early when
     * isCancelRequested() turns true. Failures are thrown.
     */
    protected abstract void generate() throws Exception;

    /** Frees what generate() opened; called once after it, whatever the outcome. */
    protected abstract void releaseResources();

    protected void reportProgress(float progress) {
        VLGeneratorListener listener = mListener;
        if (listener != null) listener.VimoGenerator_onProgress(Math.max(0.f, Math.min(1.f, progress)));
    }

    private void run() {
        Throwable failure = null;
        try {
            reportProgress(0.f);
            generate();
        } catch (Throwable e) {
            failure = e;
        }
        try {
            releaseResources();
        } catch (Throwable e) {
            if (failure == null) failure = e;
        }

        VLGeneratorListener listener = mListener;
        if (failure != null) {
            Log.e(TAG, "generation failed", failure);
            deleteOutput();
            mState = STATE_ERROR;
            if (listener != null) listener.VimoGenerator_onError(String.valueOf(failure.getMessage()));
        } else if (mCancelRequested) {
            deleteOutput();
            mState = STATE_CANCELED;
            if (listener != null) listener.VimoGenerator_onFinish(mOutputPath, false);
        } else {
            mState = STATE_COMPLETE;
            if (listener != null) listener.VimoGenerator_onFinish(mOutputPath, true);
        }
    }

    private void deleteOutput() {
        File file = new File(mOutputPath);
        if (file.exists() && !file.delete()) Log.w(TAG, "cannot delete " + mOutputPath);
    }
}
