package com.syletia.vimomodule.VMMediaFramework.composition;

import android.graphics.Bitmap;

import com.jalvomex.vidmakeditor.trump.utils.caches.LRUCache;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfaceAudioPlayUnit;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfacePlayUnit;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitAudio;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitVideo;
import com.syletia.vimomodule.renderer.VideoRendererGL;
import com.syletia.vimoutil.time.CMTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays media items onto tracks, whose items never overlap in time, and plays them: each track owns
 * one play unit (one decoder, and for video one texture of the renderer's pool), which is
 * configured for the track's item at or after the update time. So a transition's two clips play
 * on two tracks, and a track prepares its next item before that item starts.
 */
public class VMMediaCompositionV2 {

    public interface DataDelegate {
        void VMMediaComposition_onReadyVideoFrame(VMMediaCompositionV2 composition, CMTime compositionTime,
                                                  List<VLPlayUnitVideo> playUnitVisualList);

        void VMMediaComposition_onReadyAudioData(VMMediaCompositionV2 composition, CMTime compositionTime,
                                                 VLPlayUnitAudio playUnit, java.nio.ByteBuffer pcm, long ptsUs);
    }

    /** Chooses the track for an item, or null to leave it unassigned. */
    public interface AssignPolicy {
        VMMediaTrack assignTrack(List<VMMediaTrack> tracks, VMMediaItem item);
    }

    /** The first track of the item's type that can take it. */
    public static class AssignPolicyFirstAvailable implements AssignPolicy {
        @Override
        public VMMediaTrack assignTrack(List<VMMediaTrack> tracks, VMMediaItem item) {
            for (VMMediaTrack track : tracks) {
                if (track.canAddMediaItem(item)) return track;
            }
            return null;
        }
    }

    private static final int IMAGE_CACHE_SIZE = 4;

    private final VideoRendererGL mRenderer;
    private DataDelegate mDataDelegate;
    private AssignPolicy mAssignPolicy = new AssignPolicyFirstAvailable();

    private final List<VMMediaTrack> mTracks = new ArrayList<>();
    private final List<VLInterfacePlayUnit> mPlayUnits = new ArrayList<>();     // one per track
    private final List<VMMediaItem> mMediaItems = new ArrayList<>();
    private final List<VMMediaItem> mUnassignedItems = new ArrayList<>();
    private final LRUCache<String, Bitmap> mImageCache = new LRUCache<>(IMAGE_CACHE_SIZE);

    private CMTime mTotalDuration = CMTime.kCMTimeZero();

    /**
     * renderer hands each video track a texture; null for audio-only use.
     */
    public VMMediaCompositionV2(VideoRendererGL renderer) {
        mRenderer = renderer;
    }

    public void setDataDelegate(DataDelegate delegate) {
        mDataDelegate = delegate;
    }

    public void setAssignPolicy(AssignPolicy policy) {
        mAssignPolicy = policy;
    }

    public synchronized VMMediaTrack addMediaTrack(VMMediaItem.TypeDef type, String tag) {
        VMMediaTrack track = new VMMediaTrack(type, tag);
        track.computeDuration();
        VLInterfacePlayUnit unit;
        if (type == VMMediaItem.TypeDef.VIDEO_ITEM) {
            VLPlayUnitVideo video = new VLPlayUnitVideo();
            video.setSurfaceTexture(mRenderer != null ? mRenderer.pollSurfaceTexture() : null);
            video.setImageCache(mImageCache);
            unit = video;
        } else {
            unit = new VLPlayUnitAudio();
        }
        unit.setTag(tag);
        mTracks.add(track);
        mPlayUnits.add(unit);
        return track;
    }

    public List<VMMediaTrack> getMediaTracks() {
        return mTracks;
    }

    /** Starts a new set of items, which commitUpdate lays out in place of the current one. */
    public synchronized void beginUpdate() {
        mMediaItems.clear();
    }

    public synchronized void addMediaItemList(List<? extends VMMediaItem> items) {
        mMediaItems.addAll(items);
    }

    public synchronized void addMediaItem(VMMediaItem item) {
        mMediaItems.add(item);
    }

    /**
     * Assigns the items by the policy, in display order, recomputes the durations and resets the
     * units whose item left the composition or changed.
     */
    public synchronized void commitUpdate() {
        for (VMMediaTrack track : mTracks) track.clear();
        mUnassignedItems.clear();

        List<VMMediaItem> items = new ArrayList<>(mMediaItems);
        items.sort(VMMediaItem.ItemComparator);
        for (VMMediaItem item : items) {
            List<VMMediaTrack> candidates = new ArrayList<>();
            for (VMMediaTrack track : mTracks) {
                if (track.getType() == item.getType()) candidates.add(track);
            }
            VMMediaTrack track = item.isValid() ? mAssignPolicy.assignTrack(candidates, item) : null;
            if (track == null || !track.addMediaItem(item)) mUnassignedItems.add(item);
        }

        mTotalDuration = CMTime.kCMTimeZero();
        for (int i = 0; i < mTracks.size(); ++i) {
            VMMediaTrack track = mTracks.get(i);
            mTotalDuration = CMTime.Max(mTotalDuration, track.computeDuration());
            // Units are set up again on the next update, also for an item whose times changed.
            VLInterfacePlayUnit unit = mPlayUnits.get(i);
            if (unit.getMediaItem() != null) unit.invalidate();
        }
    }

    public synchronized List<VMMediaItem> getUnassignedMediaItems(VMMediaItem.TypeDef type) {
        List<VMMediaItem> out = new ArrayList<>();
        for (VMMediaItem item : mUnassignedItems) {
            if (item.getType() == type) out.add(item);
        }
        return out;
    }

    /** The latest end among the tracks. */
    public CMTime getTotalDuration() {
        return mTotalDuration;
    }

    /**
     * The play unit of each track whose item shows at time, configured for that item.
     */
    public synchronized List<VLPlayUnitVideo> playUnitsAtTime(CMTime time) {
        List<VLPlayUnitVideo> out = new ArrayList<>();
        for (int i = 0; i < mTracks.size(); ++i) {
            if (mTracks.get(i).getType() != VMMediaItem.TypeDef.VIDEO_ITEM) continue;
            VLInterfacePlayUnit unit = prepareUnit(i, time);
            if (unit instanceof VLPlayUnitVideo && unit.isReadyState() && unit.containsTime(time)) {
                out.add((VLPlayUnitVideo) unit);
            }
        }
        return out;
    }

    /**
     * Brings every video track to time: the units showing at time seek there, the others wait at
     * the start of their next item. Then the delegate gets the units showing.
     */
    public void updateVideoToTime(CMTime time) {
        List<VLPlayUnitVideo> visible = playUnitsAtTime(time);
        for (VLPlayUnitVideo unit : visible) unit.seekToTime(time);
        if (mDataDelegate != null) {
            mDataDelegate.VMMediaComposition_onReadyVideoFrame(this, time, visible);
        }
    }

    /**
     * Decodes every audio track whose item covers time up to time, and hands the PCM to the
     * delegate. sequential continues from the last decoded position; otherwise, or with
     * forceSeek, the unit seeks to time first.
     */
    public synchronized void updateAudioToTime(CMTime time, boolean sequential, boolean forceSeek) {
        for (int i = 0; i < mTracks.size(); ++i) {
            if (mTracks.get(i).getType() != VMMediaItem.TypeDef.AUDIO_ITEM) continue;
            VLInterfacePlayUnit unit = prepareUnit(i, time);
            if (!(unit instanceof VLPlayUnitAudio) || !unit.isReadyState() || !unit.containsTime(time)) continue;

            final VLPlayUnitAudio audio = (VLPlayUnitAudio) unit;
            if (!sequential || forceSeek) audio.seekToTime(time);
            audio.bufferToTime(time, new VLInterfaceAudioPlayUnit.DataReadyCallback() {
                @Override
                public void onDataReady(VLInterfaceAudioPlayUnit u, java.nio.ByteBuffer pcm, long ptsUs) {
                    if (mDataDelegate != null) {
                        mDataDelegate.VMMediaComposition_onReadyAudioData(VMMediaCompositionV2.this, time, audio, pcm, ptsUs);
                    }
                }
            });
        }
    }

    /**
     * Points the unit of track index at the track's item at or after time, configuring it when
     * the item changed. A unit that waits for a later item is rewound to that item's start.
     */
    private VLInterfacePlayUnit prepareUnit(int index, CMTime time) {
        VMMediaTrack track = mTracks.get(index);
        VLInterfacePlayUnit unit = mPlayUnits.get(index);
        VMMediaItem item = track.mediaItemAfter(time);
        if (item == null) return unit;

        if (unit.getMediaItem() != item || unit.isUninitState()) {
            VMMediaItem old = unit.getMediaItem();
            if (old != null && old != item) old.releaseExtractor();
            item.prepareExtractor();
            unit.setMediaItem(item);
            unit.beginConfig();
            unit.commitConfig();
        }
        if (!unit.containsTime(time)) unit.makeReady();
        return unit;
    }

    public synchronized void release() {
        for (int i = 0; i < mPlayUnits.size(); ++i) {
            VLInterfacePlayUnit unit = mPlayUnits.get(i);
            if (unit.getMediaItem() != null) unit.getMediaItem().releaseExtractor();
            if (unit instanceof VLPlayUnitVideo && mRenderer != null) {
                mRenderer.reclaimSurfaceTexture(((VLPlayUnitVideo) unit).getSurfaceTexture());
            }
            unit.release();
        }
        mPlayUnits.clear();
        mTracks.clear();
        mMediaItems.clear();
        mUnassignedItems.clear();
        mTotalDuration = CMTime.kCMTimeZero();
    }
}
