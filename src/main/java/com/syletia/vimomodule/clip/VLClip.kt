/*
 * Holds the editable state of one clip in a video project: where its media comes from, its source
 * time range, original duration and size, crop, transform, background, speed, audio, filter,
 * colour adjustment, end transition, and private Ken Burns and reverse-video settings. Fields
 * declared after initialize hold timeline placement, the start transition, an index and bitmaps.
 * The private initialize restores every field to the same value its declaration gives. The nested
 * Transform and AudioSettings classes each build an independent copy of themselves.
 */
package com.syletia.vimomodule.clip

import android.graphics.Bitmap
import android.graphics.Matrix
import com.syletia.vimomodule.clip.transition.VisualClipTransition
import com.syletia.vimomodule.frame.FrameAdjust
import com.syletia.vimomodule.utils.BGInfo
import com.syletia.vimoutil.time.CMTime
import com.syletia.vimoutil.time.CMTimeRange
import com.syletia.vimoutil.util.CGPoint
import com.syletia.vimoutil.util.CGRect
import com.syletia.vimoutil.util.CGSize
import java.util.UUID

class VLClip {

    /**
     * A new clip starts as "blank" and not available, with no paths and an asset ID of -1.
     */
    var type: String = "blank"
    var available = false
    var projectPath: String? = null
    var assetID: Long = -1
    var videoPath: String? = null
    var sourcePath: String? = null

    /**
     * Nullable, unlike the other time ranges, though both the declaration and initialize set it to
     * the zero range.
     */
    var sourceTimeRange: CMTimeRange? = CMTimeRange.kCMTimeRangeZero()
    var orgDuration: CMTime = CMTime.kCMTimeZero()
    var orgSize: CGSize = CGSize.CGSizeMake(64f, 64f)

    /**
     * Starts at origin 0,0 with width and height 1.
     */
    var cropRect: CGRect = CGRect.New(0f, 0f, 1f, 1f)
    var transform: Transform = Transform()

    var bgInfo: BGInfo = BGInfo(VLClipDefs.CLIP_BG_DEF)
    var speed: Float = 1.0f
    var audioSettings: AudioSettings = AudioSettings()

    var endTransition: VisualClipTransition = VisualClipTransition.createTransitionNone()
    var colorAdjust: FrameAdjust = FrameAdjust()

    var filterName: String = ""
    /**
     * Strength starts at 1 even though filterName is empty.
     */
    var filterStrength: Float = 1.0f

    private var kenBurn: Boolean = false
    private var kenBurnRect: CGRect = CGRect.CGRectZero()

    private var reverseVideo: Boolean = false
    private var reverseVideoPath: String? = null

    /**
     * Random per instance, so two clips with equal settings still differ here.
     */
    var identifier: UUID = UUID.randomUUID()

    /**
     * Reassigns all thirty fields, including a fresh random identifier, so a reset clip does not
     * keep its former identity.
     */
    private fun initialize() {

        this.type = "blank"

        this.sourcePath = null
        this.assetID = -1
        this.sourceTimeRange = CMTimeRange.kCMTimeRangeZero()
        this.orgDuration = CMTime.kCMTimeZero()
        this.orgSize = CGSize.CGSizeMake(64f, 64f)

        this.cropRect = CGRect.New(0f, 0f, 1f, 1f)
        this.transform = Transform()

        this.bgInfo = BGInfo(VLClipDefs.CLIP_BG_DEF)
        this.speed = 1f
        this.audioSettings = AudioSettings()

        this.endTransition = VisualClipTransition.createTransitionNone()
        this.colorAdjust = FrameAdjust()

        this.filterName = ""
        this.filterStrength = 1f

        this.kenBurn = false
        this.kenBurnRect = CGRect.CGRectZero()

        this.reverseVideo = false
        this.reverseVideoPath = null

        this.identifier = UUID.randomUUID()

        //runtime
        this.available = false
        this.videoPath = null

        this.displayTimeRange = CMTimeRange.kCMTimeRangeZero()
        this.clipTimeRange = CMTimeRange.kCMTimeRangeZero()
        this.noTransitionTimeRange = CMTimeRange.kCMTimeRangeZero()

        this.startTransition = VisualClipTransition.createTransitionNone()

        this.index = 0
        this.image = null
        this.thumbnail = null

        this.projectPath = null
    }

    /**
     * These ranges and the start transition all start at zero or none and are reset the same way
     * by initialize.
     */
    var displayTimeRange: CMTimeRange = CMTimeRange.kCMTimeRangeZero()
    var clipTimeRange: CMTimeRange = CMTimeRange.kCMTimeRangeZero()
    var noTransitionTimeRange: CMTimeRange = CMTimeRange.kCMTimeRangeZero()

    var startTransition: VisualClipTransition = VisualClipTransition.createTransitionNone()
    var index: Int = 0
    var image: Bitmap? = null
    var thumbnail: Bitmap? = null

    class Transform {
        var rect: CGRect = CGRect()
        var translate: CGPoint = CGPoint.CGPointZero()
        var rotate: Matrix = Matrix()
        var flip: Matrix = Matrix()

        /**
         * Always returns a new instance; rect and translate come from their own copy methods.
         */
        fun copy(): Transform? {
            val transform = Transform()
            transform.rect = this.rect.copy()
            transform.translate = this.translate.copy()
            // The Android Matrix copy constructor copies the values, so later changes to either
            // matrix leave the other unchanged.
            transform.rotate = Matrix(this.rotate)
            transform.flip = Matrix(this.flip)
            return transform
        }
    }

    class AudioSettings {
        var mMute = false
        var mVolume = 1f
        var mAudioFadeIn = false
        var mAudioFadeOut = false

        /**
         * Copies all four fields, so the result matches the source on mute, volume, fade-in and
         * fade-out.
         */
        fun copy(): AudioSettings? {
            val audio = AudioSettings()
            audio.mVolume = this.mVolume
            audio.mMute = this.mMute
            audio.mAudioFadeIn = this.mAudioFadeIn
            audio.mAudioFadeOut = this.mAudioFadeOut
            return audio
        }
    }
}
