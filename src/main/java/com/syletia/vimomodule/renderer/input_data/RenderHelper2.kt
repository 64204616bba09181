/*
 * Builds the per-frame render inputs for a time: texture draw options from a clip, transition
 * units and background colour from the clip's start and end transitions, filter and adjust effect
 * lists from deco data, and mosaic draw info. The transition methods share one rule: the start
 * transition is active from the clip's display start for durationInAfterClip, the end transition
 * from its own start time for durationInBeforeClip, and when both windows hold the time the end
 * transition wins because it is checked second. genGLEllipsePath supplies the ellipse vertices for
 * mosaic shapes.
 */
package com.syletia.vimomodule.renderer.input_data

import android.util.Log

import com.syletia.vimomodule.clip.VisualClip
import com.syletia.vimomodule.clip.transition.TransitionUnitApplication
import com.syletia.vimomodule.deco.DecoData
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData
import com.syletia.vimomodule.deco.filter.FxFilterData
import com.syletia.vimomodule.frame.ActionFrameAdjust
import com.syletia.vimomodule.frame.ActionFrameOverlay
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture
import com.syletia.vimomodule.resourceManager.AssetFilterManager
import com.syletia.vimomodule.resourceManager.TransitionManager
import com.syletia.vimomodule.utils.ColorInfo
import com.syletia.vimoutil.time.CMTime
import com.syletia.vimoutil.time.CMTimeRange

import java.util.LinkedList

import kotlin.math.cos
import kotlin.math.sin

object RenderHelper2 {

    /**
     * A null clip gets a default option after logging; a blank clip keeps hasInputTexture false
     * and receives only the background colours, with no geometry, filter or adjust.
     */
    fun setupTextureDrawInfo(clip: VisualClip?, videoTexture: VMSurfaceTexture, defaultBgColor: ColorInfo): TextureApplyOption {
        val outCrop = TextureApplyOption()
        if(clip == null) {
            Log.d("choi", "something wrong")
            return outCrop
        }

        outCrop.hasInputTexture = !clip.isBlank()
        outCrop.globalBg = defaultBgColor.copy()
        outCrop.bgOption = clip.mBgInfo.copy()

        if (!clip.isBlank()) {
            // Photos take their size from the texture; other clips use the clip's stored original
            // size.
            val srcSize = if (clip.isPhoto()) videoTexture.size else clip.mOrgSize
            outCrop.mSrcSize = srcSize.copy()
            outCrop.mCropRect = clip.mCropRect.copy()
            outCrop.imageSize = clip.getRect().size

            outCrop.mRotation = clip.getRotation()
            outCrop.mFlip = clip.getFlip()
            outCrop.mPosition = clip.getTranslate()

            outCrop.mFilterName = clip.mFilterName
            outCrop.mFilterStrength = clip.mFilterStrength

            outCrop.mAdjust = clip.mAdjust
        }
        return outCrop
    }


    fun setupTransitionApplyInfo(time: CMTime, clip: VisualClip): TransitionApplyOption {
        val outCrop = TransitionApplyOption()

        val startTransition = clip.getStartTransition()
        val endTransition = clip.getEndTransition()
        var isTransitionTime = false

        if (startTransition != null) {
            var timeRange = CMTimeRange.Make(clip.mDisplayTimeRange.start, startTransition.durationInAfterClip())
            if (timeRange.containsTime(time)) {
                if (startTransition.isResourceJSON()) {
                    val spec = TransitionManager.getJSONSpecByName(startTransition.mType)
                    if (spec != null) {
                        outCrop.units = spec.applyBackUnit(startTransition.normalizedPos(time))
                    }
                    isTransitionTime = true
                }

            }
        }

        if (endTransition != null) {
            val timeRange = CMTimeRange.Make(endTransition.mStartTime, endTransition.durationInBeforeClip())
            if (timeRange.containsTime(time)) {
                if (endTransition.isResourceJSON()) {
                    val spec = TransitionManager.getJSONSpecByName(endTransition.mType)
                    if (spec != null) {
                        outCrop.units = spec.applyFrontUnit(endTransition.normalizedPos(time))
                    }
                    isTransitionTime = true
                }
            }
        }

        // 기본설정 , 경우로 빠지지 않았다면 , 기본설정 units가 있어야 함
        if (!isTransitionTime && outCrop.units.isEmpty()) {
            outCrop.units = listOf(
                TransitionUnitApplication()
            )
        }

        return outCrop
    }

    /**
     * Starts from a copy of defColor and replaces it with a transition background in the same
     * windows as setupTransitionApplyInfo, with the end transition checked last.
     */
    fun getBGColor(time: CMTime, clip: VisualClip, defColor: ColorInfo): ColorInfo {
        var out: ColorInfo = defColor.copy()
        val startTransition = clip.getStartTransition()
        val endTransition = clip.getEndTransition()

        if (startTransition != null) {
            val timeRange = CMTimeRange.Make(clip.mDisplayTimeRange.start, startTransition.durationInAfterClip())
            if (timeRange.containsTime(time)) {
                out = ColorInfo(startTransition.getTransitionInfo().bgColorInt)
            }
        }


        if (endTransition != null) {
            val timeRange = CMTimeRange.Make(endTransition.mStartTime, endTransition.durationInBeforeClip())
            if (timeRange.containsTime(time)) {
                out = ColorInfo(endTransition.getTransitionInfo().bgColorInt)
            }
        }

        return out
    }


    /**
     * Output keeps input order; an entry is dropped when it is outside the time, has a null or
     * unrecognised type, has a filter name that AssetFilterManager rejects or a value of 0 or
     * less, or has an adjust that needApply refuses.
     */
    fun genFxApplyInfo(time: CMTime, filterDataList: List<DecoData>): List<FxApplyInfoBase> {
        val out = LinkedList<FxApplyInfoBase>()

        for (decoData in filterDataList) {
            if (!decoData.containsTime(time)) {
                continue
            }

            val s = decoData.type()
            if (s == null) {
                continue
            }

            when (s) {
                "filter_fx" -> {
                    // The type string decides the cast, so a deco typed filter_fx must be an
                    // FxFilterData or this throws ClassCastException.
                    val effect = decoData as FxFilterData
                    val filterName = effect.filterName
                    val frameValue = effect.genActionFrameProper(time)

                    if (!AssetFilterManager.shared().checkFilterName(filterName)) {
                        continue
                    }

                    if (frameValue.mValue > 0.0f) {
                        val f = FxFilterApplyInfo(filterName, frameValue.mValue)
                        out.add(f)
                    }
                }
                "filter_adjust" -> {
                    val frameAdjust = decoData.genActionFrameProper(time) as ActionFrameAdjust

                    if (frameAdjust.mAdjust.needApply()) {
                        val f = FxAdjustApplyInfo(frameAdjust.mAdjust)
                        out.add(f)
                    }
                }
            }
        }



        return out
    }

    fun genFxMosaicApplyInfo(time: CMTime, mosaicDataList: List<FxMosaicData>, aspectRatio: Float): List<FxMosaicApplyInfo> {
        val out = LinkedList<FxMosaicApplyInfo>()

        for (mosaicData in mosaicDataList) {
            // There is no containsTime check, so every list entry yields one result.
            val frameValue = mosaicData.genActionFrameProper(time) as ActionFrameOverlay

            // mosaic 는 key만이 아닌 모든곳에 다 적용해야 함
            val f = FxMosaicApplyInfo(
                mosaicData.mosaicType,
                mosaicData.mosaicShape,
                mosaicData.getMosaicRadius(),
                frameValue,
                aspectRatio
            )
            out.add(f)
        }

        return out
    }

    /**
     * Returns the centre followed by num + 1 rim points, the last repeating the first angle so a
     * triangle fan closes; num below 1 returns null.
     */
    fun genGLEllipsePath(
        radiusX: Float,
        radiusY: Float,
        num: Int
    ): FloatArray? {
        if (num < 1) {
            return null
        }

        // E.g. num 4 gives 12 floats: (0,0), then angles 0, 90, 180, 270 and 360 degrees, giving
        // about (rx,0), (0,ry), (-rx,0), (0,-ry), (rx,0).
        val out = FloatArray( (num + 2) * 2 )

        out[0] = 0f
        out[1] = 0f

        val d_rad = 2.0 * Math.PI / num
        var i: Int = 0
        var t_rad = 0.0
        // Running to i == num inclusive fills exactly the num + 1 rim slots after the centre pair.
        while (i <= num) {
            out[2 + i*2 + 0] = radiusX * cos(t_rad).toFloat()
            out[2 + i*2 + 1] = radiusY * sin(t_rad).toFloat()

            t_rad += d_rad
            i++
        }
        return out
    }
}
