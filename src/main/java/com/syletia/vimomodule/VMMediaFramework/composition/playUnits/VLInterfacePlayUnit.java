package com.syletia.vimomodule.VMMediaFramework.composition.playUnits;

import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem;
import com.syletia.vimoutil.time.CMTime;

/**
 * A play unit plays one media item of a composition. States: 0 uninit, 1 configuring (after
 * beginConfig), 2 ready, 3 error (after commitConfig).
 */
public interface VLInterfacePlayUnit {
    int getCurrentState();

    boolean isUninitState();

    boolean isErrorState();

    boolean isReadyState();

    VMMediaItem getMediaItem();

    void setMediaItem(VMMediaItem mediaItem);

    /** Whether time lies in the item's display range. */
    boolean containsTime(CMTime time);

    void invalidate();

    void reset();

    void seekToTime(CMTime time);

    void beginConfig();

    /** Configures the unit for its item; the item's extractor must be open (prepareExtractor). */
    boolean commitConfig();

    void waitForReady();

    void notifyReady();

    /** Rewinds to the start of the display range unless already there. */
    void makeReady();

    /** Rewinds to the start of the display range. */
    void forceReady();

    void release();

    void setTag(String tag);

    String getTag();

    void debugString(StringBuilder builder, int depth);
}
