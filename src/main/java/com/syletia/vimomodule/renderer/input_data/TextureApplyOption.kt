/*
 * Collects the optional geometry, filter, adjustment and background settings for applying one
 * texture, with unset values left null; useFilter decides whether a filter pass applies.
 */
package com.syletia.vimomodule.renderer.input_data

import android.graphics.Matrix
import com.syletia.vimomodule.frame.FrameAdjust
import com.syletia.vimomodule.utils.BGInfo
import com.syletia.vimomodule.utils.ColorInfo
import com.syletia.vimoutil.util.CGPoint
import com.syletia.vimoutil.util.CGRect
import com.syletia.vimoutil.util.CGSize

class TextureApplyOption {

    var hasInputTexture : Boolean = true

    // description
    var mSrcSize : CGSize? = null
    var mPosition : CGPoint? = null
    var mFlip : Matrix?= null
    var mRotation: Matrix? = null
    var mFilterName : String? = null
    var mFilterStrength : Float = 1.0f
    var mAdjust : FrameAdjust? = null
    var mCropRect : CGRect? = null
    var imageSize: CGSize? = null
    // decoration
    var globalBg: ColorInfo? = null
    var bgOption : BGInfo? = null

    /**
     * True only with a filter name and a positive strength, so a name with strength 0 gives false.
     */
    fun useFilter() : Boolean {
        return this.mFilterName != null && mFilterStrength > 0f
    }
}
