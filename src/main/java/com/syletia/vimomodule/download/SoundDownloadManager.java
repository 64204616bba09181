package com.syletia.vimomodule.download;

import android.os.Handler;
import android.os.Looper;

import com.dd.plist.NSDictionary;

/**
 * Stand-in for the sound download service: the server that serves the sounds marked NeedDownload
 * cannot be had, so every download is reported as failed, on the main thread, through the
 * listener. No sound is ever downloading.
 */
public class SoundDownloadManager {

    public interface Listener {
        void onProgressSoundDownload(SoundDownloadManager downloadManager, NSDictionary soundInfo, int progress);
        void onFinishSoundDownload(SoundDownloadManager downloadManager, NSDictionary soundInfo);
        void onFailSoundDownload(SoundDownloadManager downloadManager, NSDictionary soundInfo);
    }

    private static SoundDownloadManager gInstance = null;

    private Listener mListener = null;

    public static synchronized SoundDownloadManager sharedManager() {
        if (gInstance == null)
            gInstance = new SoundDownloadManager();
        return gInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void startSoundDownload(final NSDictionary soundInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null)
                mListener.onFailSoundDownload(this, soundInfo);
        });
    }

    public boolean isDownloading(NSDictionary soundInfo) {
        return false;
    }

    /** Percent done, 0 to 100. */
    public int getProgressFromSoundInfo(NSDictionary soundInfo) {
        return 0;
    }
}
