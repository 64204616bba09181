/*
 * Loads waveform data for sounds and clips, first from an in-memory map, then from a saved file,
 * and otherwise by queuing a generation job. A request for an ID that is already queued or running
 * adds its callback to that job instead of starting another. One Handler drains the queue a job at
 * a time: each new job posts processNextItem, processWorkQueue starts the head only when nothing
 * is running, and success, failure and cancel each clear mIsWorking and post again. Generated data
 * goes into the map and, when a save path is given, to disk for later loads.
 */
package com.jalvomex.vidmakeditor.trump.utils.audio_waveform;

import android.os.Handler;
import android.util.Log;

import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.time.CMTime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioWaveformManager {

    /**
     * One pending generation job, with the callbacks of the first request and of every later
     * request for the same ID.
     */
    private static class WorkItem {
        public String mUniqueID;
        public String mSrcPath;
        public CMTime mDuration;
        public String mSavePath;
        public List<onLoadCompleteCallback> mCallbackList;

        public WorkItem(String uniqueID, String srcPath, CMTime duration, String savePath) {
            this.mUniqueID = uniqueID;
            this.mSrcPath = srcPath;
            this.mDuration = duration;
            this.mSavePath = savePath;

            this.mCallbackList = new ArrayList<onLoadCompleteCallback>();
        }
    }

    /**
     * onLoadComplete receives the data, possibly before the load call returns; onLoadFail runs
     * only when the generator rejects the source, and a cancelled job calls neither.
     */
    public interface onLoadCompleteCallback {
        void onLoadComplete(AudioWaveformData waveformData);
        void onLoadFail();
    }

    /**
     * True from the moment a job is taken until its generator completes, cancels or is rejected,
     * so at most one generator runs at a time.
     */
    private boolean mIsWorking = false;

    private static AudioWaveformManager  gSharedManager;
    /**
     * Waveforms by unique ID; nothing in this class removes an entry, so a cached ID is answered
     * from here for the life of the manager.
     */
    private Map<String, AudioWaveformData> mMapWaveformInfo;
    private List<WorkItem> mWorkQueue;
    /**
     * IDs that are queued or running, mapped to their item so later requests can join its callback
     * list.
     */
    private Map<String, WorkItem> mMapLoading;

    private static final String PERSISTENT_WAVEFORM_DIR = "waveforms";
    private static final String EXT_WAVEFORM = ".wfm";
    private String mPersistentPath;

    private Handler mWorkHandler;
    /**
     * A single reused Runnable; posting it extra times does no harm, because processWorkQueue
     * returns at once when busy or empty.
     */
    private Runnable processNextItem = new Runnable() {
        @Override
        public void run() {
            processWorkQueue();
        }
    };

    /**
     * Created on first call, so that call must come after VimoModuleInfo.context is set and on a
     * thread with a Looper, which the Handler below needs.
     */
    public static AudioWaveformManager shared() {
        if (gSharedManager == null) {
            gSharedManager = new AudioWaveformManager();

        }

        return gSharedManager;
    }

    public AudioWaveformManager() {
        mIsWorking = false;
        mMapWaveformInfo = new HashMap<String, AudioWaveformData>();
        mWorkQueue = new ArrayList<WorkItem>();
        mMapLoading = new HashMap<String, WorkItem>();
        // A no-argument Handler binds to the Looper of the constructing thread, so every queued
        // step and generator callback posted through it runs on that thread.
        mWorkHandler = new Handler();

        // Shared folder for waveforms of sounds that DecoSoundManager2 knows by name; it is
        // created here if missing.
        mPersistentPath = VimoModuleInfo.context.getFilesDir() + File.separator + PERSISTENT_WAVEFORM_DIR;
        FileUtil.checkAndCreateFolder(mPersistentPath);
    }

    public void loadWaveformForSound(SoundData soundData, onLoadCompleteCallback callback) {
        // A null sound returns without calling the callback.
        if (soundData == null)
            return;

        loadWaveform(soundData.getSoundID(), soundData.getSoundPath(), soundData.getOrgDuration(), waveformPathForSound(soundData), callback);
    }

    public void loadWaveformForClip(VisualClip clip, onLoadCompleteCallback callback) {
        // A null clip, or one that cannot contain audio, is ignored and its callback is never
        // called.
        if (clip != null && clip.canContainAudio()) {
            loadWaveform(String.valueOf(clip.getAssetID()), clip.getSourcePath(), clip.getDuration(), waveformPathForVisualClip(clip), callback);
        }
    }

    public void loadWaveform(String uniqueID, String srcPath, CMTime duration, String savePath, onLoadCompleteCallback callback) {
        // The cache wins even if the caller passes a different path or duration for the same ID.
        if (this.mMapWaveformInfo.containsKey(uniqueID)) {
            if (callback != null) {
                callback.onLoadComplete(this.mMapWaveformInfo.get(uniqueID));
            }

            return;
        }

        if (savePath != null && FileUtil.checkFileExists(savePath)) {
            // If the saved file fails to load, control falls through to the loading and queuing
            // steps, so a generation job may follow.
            AudioWaveformData waveformData = new AudioWaveformData(duration, 25);
            if (waveformData.loadFromFile(savePath)) {
                mMapWaveformInfo.put(uniqueID, waveformData);

                if (callback != null) {
                    callback.onLoadComplete(waveformData);
                }

                return;
            }
        }

        // Joining an existing job: a null callback adds nothing, but the request still returns
        // without queuing a duplicate.
        if (mMapLoading.containsKey(uniqueID)) {
            if (callback != null) {
                WorkItem loadingItem = mMapLoading.get(uniqueID);
                loadingItem.mCallbackList.add(callback);
            }

            return;
        }

        final WorkItem workItem = new WorkItem(uniqueID, srcPath, duration, savePath);
        if (callback != null) {
            workItem.mCallbackList.add(callback);
        }
        mWorkQueue.add(workItem);
        // The item goes in both collections: the queue fixes processing order, the map lets
        // duplicates find it.
        mMapLoading.put(workItem.mUniqueID, workItem);

        mWorkHandler.post(processNextItem);
    }

    private void processWorkQueue() {
        if (mWorkQueue.size() == 0 || mIsWorking)
            return;

        mIsWorking = true;

        // Items run in the order they were queued.
        final WorkItem workItem = mWorkQueue.get(0);
        mWorkQueue.remove(0);

        final AudioWaveformGenerator generator = new AudioWaveformGenerator();
        if (!generator.setDataSource(workItem.mSrcPath, workItem.mDuration)) {
            Log.d("dev", "cannot generate waveform for - " + workItem.mUniqueID);

            // A failure caches nothing, so a later request for the same ID tries again; that holds
            // for a request made from inside a callback too, as the item is no longer loading.
            mMapLoading.remove(workItem.mUniqueID);
            for (onLoadCompleteCallback callback : workItem.mCallbackList) {
                callback.onLoadFail();
            }

            mIsWorking = false;
            mWorkHandler.post(processNextItem);

            return;
        }

        generator.setDelegate(new AudioWaveformGenerator.Delegate() {
            @Override
            public void onComplete(AudioWaveformGenerator g, AudioWaveformData waveformData) {
                // The result is cached and saved before the callbacks run, so a callback that
                // loads the same ID again gets it straight from the map.
                mMapWaveformInfo.put(workItem.mUniqueID, waveformData);

                if (workItem.mSavePath != null) {
                    waveformData.saveToFile(workItem.mSavePath);
                }

                for (onLoadCompleteCallback callback : workItem.mCallbackList) {
                    callback.onLoadComplete(waveformData);
                }
                mMapLoading.remove(workItem.mUniqueID);
                g.reset();

                mIsWorking = false;
                mWorkHandler.post(processNextItem);
            }

            @Override
            public void onCancel(AudioWaveformGenerator g) {
                // Nothing is cached and no callback runs, so the next request for this ID starts a
                // new job.
                mMapLoading.remove(workItem.mUniqueID);

                mIsWorking = false;
                mWorkHandler.post(processNextItem);
            }
        });

        generator.start();
    }

    /* Helper functions to manage waveform files  */
    private boolean isPersistentSound(SoundData soundData) {
        // A sound counts as persistent when DecoSoundManager2 returns info for its sound ID.
        return DecoSoundManager2.shared().getSoundInfoFromName(soundData.getSoundID()) != null;
    }

    private String waveformPathForSound(SoundData soundData) {
        String rootPath;
        if (isPersistentSound(soundData)) {
            rootPath = mPersistentPath;
        } else {
            rootPath = soundData.getProjectFolderPath();
        }

        // For ID "abc", a persistent sound gives <filesDir>/waveforms/abc.wfm and any other sound
        // gives <projectFolder>/abc.wfm.
        return rootPath + File.separator + soundData.getSoundID() + EXT_WAVEFORM;
    }

    private String waveformPathForVisualClip(VisualClip clip) {
        // Clip waveforms sit in the clip's project folder, named by asset ID plus the .wfm
        // extension.
        return clip.mProjectPath + File.separator + clip.getAssetID() + EXT_WAVEFORM;
    }
}
