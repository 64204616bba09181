/*
 * A background task that reads a video's duration from its file path, writes it into the media
 * item and reports success whatever value was read. Each instance takes its string ID from a
 * shared counter that is incremented on every construction.
 */
package com.jalvomex.vidmakeditor.trump.album;

import com.jalvomex.vidmakeditor.trump.utils.workqueue.VLWorkQueue;
import com.syletia.vimoutil.MediaUtil;

public class DurationWorkItem extends VLWorkQueue.VLWorkItem {
    public final static int SUCCESS = 1;

    public static int gIDCounter = 1;
    private AlbumMediaItem mMediaItem;
    private String mUniqueID;

    public DurationWorkItem(AlbumMediaItem mediaItem) {
        mMediaItem = mediaItem;

        mUniqueID = String.valueOf(gIDCounter++);
    }

    @Override
    public String getUniqueID() {
        return mUniqueID;
    }

    @Override
    public int doInBackground() {
        mMediaItem.duration = MediaUtil.getVideoDuration(mMediaItem.path);
        return SUCCESS;
    }
}
