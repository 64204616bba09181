/*
 * Builds and refreshes the framework's video and audio items from project model objects (visual
 * clips and sound decorations), copying the source path, speed and the source and display time
 * ranges. Most create methods allocate an item and pass it to the matching update method, so
 * creating and refreshing set the same fields. The update methods do nothing when given null, and
 * the create methods return null for null input.
 */
package com.syletia.vimomodule.utils;

import com.syletia.vimomodule.VMMediaFramework.composition.items.VMAudioItem;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMVideoItem;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGSize;

public class VMMediaHelper {
    /**
     * The item kind follows the clip type. A clip of none of the four kinds leaves the item null,
     * so the update call returns early and null is returned. Video uses mVideoPath, while photo
     * and GIF use getSourcePath().
     */
    public static VMVideoItem createVideoItemFromVisualClip(VisualClip visualClip, CGSize maxScreenSize) {
        if (visualClip == null) {
            return null;
        }

        VMVideoItem videoItem = null;

        if (visualClip.isVideo()) {
            videoItem = VMVideoItem.createForVideo(visualClip.mVideoPath);
        } else if (visualClip.isPhoto()) {
            videoItem = VMVideoItem.createForImage(visualClip.getSourcePath(), maxScreenSize);
        } else if (visualClip.isGIF()) {
            videoItem = VMVideoItem.createForGIF(visualClip.getSourcePath());
        } else if (visualClip.isBlank()) {
            videoItem = VMVideoItem.createForBlank(visualClip.mBgInfo);
        }

        updateVideoItemFromVisualClip(videoItem, visualClip);
        return videoItem;
    }

    public static void updateVideoItemFromVisualClip(VMVideoItem videoItem, VisualClip visualClip) {
        if (videoItem == null || visualClip == null) {
            return;
        }

        videoItem.setDisplayTimeRange(visualClip.mDisplayTimeRange);

        // Video and GIF keep the clip's speed and trimmed source range. Photos and blanks play at
        // speed 1 over 0 to the clip's duration, so their source length matches their duration.
        if (visualClip.isVideo() || visualClip.isGIF()) {
            videoItem.setSpeedScale(visualClip.mSpeed);
            videoItem.setSourceTimeRange(visualClip.getSourceTimeRange());
        } else if (visualClip.isPhoto()) {
            videoItem.setSpeedScale(1.f);
            videoItem.setImage(null);
            videoItem.setSourceTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), visualClip.getDuration()));
        } else if (visualClip.isBlank()) {
            videoItem.setSpeedScale(1.f);
            videoItem.setFillInfo(visualClip.mBgInfo);
            videoItem.setSourceTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), visualClip.getDuration()));
        }
    }

    // 이미 생성된 클래스가 있다면, 해당 클래스를 갱신하는 Update 메서드를 사용한다.
    public static VMAudioItem createAudioItem(String assetPath, float speedScale, CMTimeRange sourceRange, CMTimeRange displayRange) {
        // Returns null if the path or either range is null; the speed is stored as given, without
        // checks.
        if (assetPath == null || sourceRange == null || displayRange == null) {
            return null;
        }

        VMAudioItem audioItem = new VMAudioItem(assetPath);

        audioItem.setSpeedScale(speedScale);
        audioItem.setSourceTimeRange(sourceRange);
        audioItem.setDisplayTimeRange(displayRange);

        return audioItem;
    }

    /**
     *  Returns null when the clip cannot contain audio.
     * */
    public static VMAudioItem createAudioItemFromVisualClip(VisualClip visualClip) {
        if (visualClip == null) {
            return null;
        }

        VMAudioItem audioItem = null;

        // A clip that cannot contain audio yields null, which collectAudioItemOnInit skips.
        if (visualClip.canContainAudio()) {
            audioItem = new VMAudioItem(visualClip.mSourcePath);

            updateAudioItemFromVisualClip(audioItem, visualClip);
        }

        return audioItem;
    }

    public static void updateAudioItemFromVisualClip(VMAudioItem audioItem, VisualClip visualClip ) {
        if (audioItem == null || visualClip == null) {
            return ;
        }

        // If the clip cannot contain audio, the item is left unchanged.
        if (visualClip.canContainAudio()) {
            audioItem.setSpeedScale(visualClip.mSpeed);
            audioItem.setSourceTimeRange(visualClip.getSourceTimeRange());
            audioItem.setDisplayTimeRange(visualClip.mDisplayTimeRange);
        }
    }

    public static VMAudioItem createAudioItemFromSoundDeco(SoundData soundData) {
        if (soundData == null) {
            return null;
        }

        VMAudioItem audioItem = new VMAudioItem(soundData.getSoundPath());

        updateAudioItemFromSoundDeco(audioItem, soundData);

        return audioItem;
    }

    public static void updateAudioItemFromSoundDeco(VMAudioItem audioItem, SoundData soundData ) {
        if (audioItem == null || soundData == null) {
            return ;
        }

        // Sound decorations always play at speed 1; only the ranges come from soundData.
        audioItem.setSpeedScale(1.f);
        audioItem.setDisplayTimeRange(soundData.getTimeRange());
        audioItem.setSourceTimeRange(soundData.getSourceTimeRange());
    }
}
