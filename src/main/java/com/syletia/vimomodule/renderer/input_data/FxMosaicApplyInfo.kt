/*
 * Turns one mosaic overlay frame into GL draw data: a shape path built around the origin at
 * aspect-scaled size, its primitive type, an mvpMatrix that rotates and places the shape in clip
 * space, and an stMatrix that remaps that result into texture coordinates.
 */
package com.syletia.vimomodule.renderer.input_data

import android.graphics.Matrix
import android.opengl.GLES20

import com.syletia.vimomodule.frame.ActionFrameOverlay
import com.syletia.vimoutil.interpolation.CGInterpolation
import com.syletia.vimoutil.util.CGRect

class FxMosaicApplyInfo(
    mosaicType: Int,
    shape: Int,
    radius: Float,
    frameValue: ActionFrameOverlay,
    screenAspect: Float
    ): FxApplyInfoBase() {

    var mosaicType = 0
    var shape = 0
    var radius = 0f

    var glPath: FloatArray
    var glCoordType = 0

    /**
     * aspect 반영한 값.
     * 내부값은 -asp ~ +asp, -1 ~ +1
     * 내부값은 0~1, 0~1
     */
    var mvpMatrix: Matrix
    var stMatrix: Matrix

    init {
        setType(FxApplyInfoDefs.FX_APPLY_MOSAIC)

        this.mosaicType = mosaicType
        this.shape = shape
        this.radius = radius

        // E.g. mWidth 0.5, screenAspect 1.5 and mAspectRatio 1.5 give width_v 0.75 and height_v
        // 0.5; a nonzero shape then draws a ±width_v by ±height_v rectangle strip, and shape 0
        // draws an ellipse fan.
        val width_v = frameValue.mTransform.mWidth * screenAspect
        val height_v = width_v / frameValue.mTransform.mAspectRatio
        if (this.shape != 0) {
            this.glCoordType = GLES20.GL_TRIANGLE_STRIP
            val rect = CGRect.New(-width_v, -height_v, width_v*2f, height_v*2f)
            glPath = rect.asTriangleStrip
        } else {
            this.glCoordType = GLES20.GL_TRIANGLE_FAN
            val glPath_chk =  RenderHelper2.genGLEllipsePath(width_v, height_v, FxApplyInfoDefs.FX_OVAL_STRIPS)
            if (glPath_chk == null) {
                throw NullPointerException()
            }
            this.glPath = glPath_chk
        }


        mvpMatrix = genMVPMatrix(frameValue, screenAspect)
        stMatrix = Matrix(mvpMatrix)
        // Together with the scale below this remaps -1..1 to 0..1 as (v + 1) * 0.5.
        stMatrix.postTranslate(1.0f, 1.0f)
        stMatrix.postScale(0.5f, 0.5f)

    }

    fun convertedRadius(minScale: Float, maxScale: Float): Float {
        return CGInterpolation.interpolate(
            0,
            0,
            minScale,
            maxScale,
            this.radius,
            0f, 1f)
    }


    /**
     * Rotates by minus the overlay rotation, maps the 0..1 position to x in -aspect..+aspect and
     * to y flipped into +1..-1, then divides x by screenAspect; e.g. position (0.75, 0.25) with
     * aspect 2 translates by (1, 0.5), and x ends at 0.5.
     */
    private fun genMVPMatrix(frameValue: ActionFrameOverlay, screenAspect: Float): Matrix {
        val out = Matrix()
        val t_rot = Matrix()
        t_rot.postRotate(-frameValue.mTransform.mRotation)
        out.postConcat(t_rot)
        // frameValue.mTransform.mFlip 은 적용하지 않음

        out.postTranslate(
            2.0f*screenAspect*(frameValue.mTransform.mPosition.x - 0.5f),
            2.0f*(0.5f - frameValue.mTransform.mPosition.y))

        out.postScale(1.0f/screenAspect, 1.0f)

        return out
    }

}
