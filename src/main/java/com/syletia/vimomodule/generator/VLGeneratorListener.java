package com.syletia.vimomodule.generator;

/**
 * Hears how a generator run goes. Every call comes on the generator's worker thread.
 */
public interface VLGeneratorListener {
    /** progress runs from 0 to 1. */
    void VimoGenerator_onProgress(float progress);

    /** success is false when the run was cancelled; the partial file is gone by then. */
    void VimoGenerator_onFinish(String path, boolean success);

    void VimoGenerator_onError(String message);
}
