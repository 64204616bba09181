/*
 * Turns timed keyframe lists for crop, rotation, scale, translation, opacity, blur and motion blur
 * into concrete values at a given time, alongside texture placement data and one shared
 * interpolation setting. applicationAt sends each list through findEnclosingPair to get the
 * keyframes on either side of the time. A per-property compute method then does one of three
 * things. It returns a default when the list is empty, holds the nearest keyframe when the time
 * lies outside the keyed span, and otherwise interpolates between the two keyframes using
 * interpolationInfo. The search assumes every list is sorted by ascending time.
 */
package com.syletia.vimomodule.clip.transition

import com.syletia.vimoutil.interpolation.CGInterpolation
import com.syletia.vimoutil.util.CGPoint
import com.syletia.vimoutil.util.CGRect
import com.syletia.vimoutil.util.CGSize

import java.util.LinkedList

class TransitionUnit {
    /** 전체 transition 전체에서 이 unit이 transition 값을 가져야 하는 시간 범위. */
    var validMin: Float = 0f
    var validMax: Float = 1f

    /** unit 값들의 리스트. 리스트의 마지막 위치값 이후에는 마지막 값이 steady 값이 된다. */
    var cropRectList = ArrayList<TransitionCropRect>()
    var rotateList = ArrayList<TransitionRotate>()
    var scaleList = ArrayList<TransitionScale>()
    var translateList = ArrayList<TransitionTranslate>()
    var opacityList = ArrayList<TransitionOpacity>()
    var blurList = ArrayList<TransitionBlur>()
    var motionBlurList = ArrayList<TransitionMotionBlur>()

    /** texture를 unit에 합성하기 위한 정보 (위치 x, y와 flip 여부). */
    var textureCompositionList: List<TextureComp> = LinkedList()

    /** unit 값들 사이를 보간하기 위한 interpolation 정보 */
    var interpolationInfo = InterpolationInfo()

    /**
     * Both bounds are inclusive, so with the defaults 0 and 1 a time of exactly 1 is still valid.
     * applicationAt does not check this range itself.
     */
    fun isValid(time: Float): Boolean {
        return time >= validMin && time <= validMax
    }

    /**
     * All seven properties are evaluated at the same time with the same interpolationInfo. Each
     * list is searched on its own, so properties can have different keyframe times and counts.
     */
    fun applicationAt(time: Float): TransitionUnitApplication {
        val cropRectAt = computeCropRectAt(time, findEnclosingPair(time, this.cropRectList))
        val rotateAt = computeRotateAt(time, findEnclosingPair(time, this.rotateList))
        val scaleAt = computeScaleAt(time, findEnclosingPair(time, this.scaleList))
        val translateAt = computeTranslateAt(time, findEnclosingPair(time, this.translateList))
        val opacityAt = computeOpacityAt(time, findEnclosingPair(time, this.opacityList))
        val blurAt = computeBlurAt(time, findEnclosingPair(time, this.blurList))
        val motionBlurAt = computeMotionBlurAt(time, findEnclosingPair(time, this.motionBlurList))

        // Arguments are positional, so their order must match TransitionUnitApplication's
        // parameters. That order (crop, translate, scale, rotate, …) differs from the order the
        // values are computed above.
        return TransitionUnitApplication(
            cropRectAt,
            translateAt,
            scaleAt,
            rotateAt,
            opacityAt,
            blurAt,
            motionBlurAt,
            textureCompositionList
        )
    }

    private fun computeCropRectAt(
        time: Float,
        values: Pair<TransitionValue?, TransitionValue?>,
    ): CGRect {
        // Every compute method follows the same shape. No keyframes gives a neutral default. Only
        // one side present means the time is before the first key or after the last, and that
        // key's value is held. Both present means interpolate.
        return if (values.first == null && values.second == null) {
            // The default crop is the full unit rectangle: origin 0,0 with width and height 1.
            CGRect.New(0f, 0f, 1f, 1f)
        } else if (values.first != null && values.second == null) {
            (values.first as TransitionCropRect).rect
        } else if (values.first == null && values.second != null) {
            (values.second as TransitionCropRect).rect
        } else {
            val cr0 = values.first as TransitionCropRect
            val cr1 = values.second as TransitionCropRect
            // With keys at 0.2 and 0.6 and time 0.4, the call receives 0.4, 0.2 and 0.6 and blends
            // cr0.rect toward cr1.rect using the unit's type and easing mode.
            CGInterpolation.interpolateRect(
                interpolationInfo.type,
                interpolationInfo.easingMode,
                cr0.rect,
                cr1.rect,
                time,
                cr0.time,
                cr1.time
            )
        }
    }

    private fun computeRotateAt(time: Float, values: Pair<TransitionValue?, TransitionValue?>): Float {
        return if (values.first == null && values.second == null) {
            // Without rotation keys the angle is 0.
            0f
        } else if (values.first != null && values.second == null) {
            (values.first as TransitionRotate).angle
        } else if (values.first == null && values.second != null) {
            (values.second as TransitionRotate).angle
        } else {
            val rt0 = values.first as TransitionRotate
            val rt1 = values.second as TransitionRotate
            CGInterpolation.interpolate(
                interpolationInfo.type,
                interpolationInfo.easingMode,
                rt0.angle,
                rt1.angle,
                time,
                rt0.time,
                rt1.time
            )
        }
    }

    private fun computeScaleAt(time: Float, values: Pair<TransitionValue?, TransitionValue?>): CGSize {
        return if (values.first == null && values.second == null) {
            // Identity scale of 1 on both axes.
            CGSize.CGSizeMake(1f, 1f)
        } else if (values.first != null && values.second == null) {
            (values.first as TransitionScale).scale
        } else if (values.first == null && values.second != null) {
            (values.second as TransitionScale).scale
        } else {
            val sc0 = values.first as TransitionScale
            val sc1 = values.second as TransitionScale
            CGInterpolation.interpolateSize(
                interpolationInfo.type,
                interpolationInfo.easingMode,
                sc0.scale,
                sc1.scale,
                time,
                sc0.time,
                sc1.time
            )
        }
    }

    private fun computeTranslateAt(
        time: Float,
        values: Pair<TransitionValue?, TransitionValue?>,
    ): CGPoint {
        return if (values.first == null && values.second == null) {
            // Without translate keys there is no offset.
            CGPoint.CGPointZero()
        } else if (values.first != null && values.second == null) {
            (values.first as TransitionTranslate).offset
        } else if (values.first == null && values.second != null) {
            (values.second as TransitionTranslate).offset
        } else {
            val tr0 = values.first as TransitionTranslate
            val tr1 = values.second as TransitionTranslate
            CGInterpolation.interpolatePoint(
                interpolationInfo.type,
                interpolationInfo.easingMode,
                tr0.offset,
                tr1.offset,
                time,
                tr0.time,
                tr1.time
            )
        }
    }

    private fun computeOpacityAt(time: Float, values: Pair<TransitionValue?, TransitionValue?>): Float {
        return if (values.first == null && values.second == null) {
            // Fully opaque when no opacity keys exist.
            1f
        } else if (values.first != null && values.second == null) {
            (values.first as TransitionOpacity).opacity
        } else if (values.first == null && values.second != null) {
            (values.second as TransitionOpacity).opacity
        } else {
            val op0 = values.first as TransitionOpacity
            val op1 = values.second as TransitionOpacity
            CGInterpolation.interpolate(
                interpolationInfo.type,
                interpolationInfo.easingMode,
                op0.opacity,
                op1.opacity,
                time,
                op0.time,
                op1.time
            )
        }
    }

    private fun computeBlurAt(time: Float, values: Pair<TransitionValue?, TransitionValue?>): Float {
        return if (values.first == null && values.second == null) {
            // Without blur keys sigma defaults to 1, not 0.
            1f
        } else if (values.first != null && values.second == null) {
            (values.first as TransitionBlur).sigma
        } else if (values.first == null && values.second != null) {
            (values.second as TransitionBlur).sigma
        } else {
            val b0 = values.first as TransitionBlur
            val b1 = values.second as TransitionBlur
            CGInterpolation.interpolate(
                interpolationInfo.type,
                interpolationInfo.easingMode,
                b0.sigma,
                b1.sigma,
                time,
                b0.time,
                b1.time
            )
        }
    }

    private fun computeMotionBlurAt(
        time: Float,
        values: Pair<TransitionValue?, TransitionValue?>,
    ): CGPoint {
        return if (values.first == null && values.second == null) {
            // Without motion-blur keys the offset is zero.
            CGPoint.CGPointZero()
        } else if (values.first != null && values.second == null) {
            (values.first as TransitionMotionBlur).offset
        } else if (values.first == null && values.second != null) {
            (values.second as TransitionMotionBlur).offset
        } else {
            val mb0 = values.first as TransitionMotionBlur
            val mb1 = values.second as TransitionMotionBlur
            CGInterpolation.interpolatePoint(
                interpolationInfo.type,
                interpolationInfo.easingMode,
                mb0.offset,
                mb1.offset,
                time,
                mb0.time,
                mb1.time
            )
        }
    }

    /**
     * Returns the keyframes around time from a list sorted by ascending time; a null side means
     * there is no key on that side. With keys at 0, 0.5 and 1: time 0 or below gives (null, key
     * 0); time 1 or above gives (key 1, null); time 0.7 gives (key 0.5, key 1).
     */
    private fun <T : TransitionValue> findEnclosingPair(time: Float, list: List<T>): Pair<T?, T?> {
        if (list.isEmpty()) {
            return Pair(null, null)
        }
        // A time equal to the first key's time lands here. The caller then returns that key's
        // value directly instead of interpolating.
        if (time <= list[0].time) {
            return Pair(null, list[0])
        }
        // Likewise, a time at or past the last key holds the last value. This is the steady value
        // after the final keyframe.
        if (time >= list.last().time) {
            return Pair(list.last(), null)
        }
        val listLastIdx = list.size - 1

        var left: T? = null
        var right: T? = null
        // Scanning downward finds the last key whose time is at or below the given time. With
        // duplicate key times the later entry wins. Because the time is now strictly between the
        // first and last key times, the loop always finds a match.
        for (i in listLastIdx downTo 0) {
            if (time >= list[i].time) {
                left = list[i]
                // Since left is the last key at or below the time, the key after it has a time
                // strictly greater than the given time. This gives a span with left.time ≤ time <
                // right.time.
                right = if (i + 1 < list.size) list[i + 1] else list[i]
                break
            }
        }
        return Pair(left, right)
    }

    class TextureComp(
        var x: Int,
        var y: Int,
        var xFlip: Boolean,
        var yFlip: Boolean,
    )
}
