/*
 * Holds one transition unit's crop, rotation, scale, translation, opacity and blur settings and
 * turns them into draw data. Each texture component becomes two triangles of six vertices, with
 * positions from genVertexCoords and texture coordinates from genTexCoords written in the same
 * vertex order, so the two arrays pair entry for entry. genMVPMatrix builds the model transform
 * from the same crop, and getGlCoordType reports the GL_TRIANGLES mode that fits this six-vertex
 * layout.
 */
package com.syletia.vimomodule.clip.transition

import android.graphics.Matrix
import android.opengl.GLES32

import com.syletia.vimoutil.util.CGPoint
import com.syletia.vimoutil.util.CGRect
import com.syletia.vimoutil.util.CGSize

import java.util.LinkedList

class TransitionUnitApplication {
    constructor()

    constructor(
        cropRect: CGRect, translate: CGPoint, scale: CGSize,
        rotate: Float, opacity: Float, blurSigma: Float,
        motionBlurOffset: CGPoint, textureComps: List<TransitionUnit.TextureComp>
    ) {
        this.cropRect = cropRect
        this.rotate = rotate
        this.scale = scale
        this.translate = translate
        this.opacity = opacity
        this.blurSigma = blurSigma
        this.motionBlurOffset = motionBlurOffset
        this.textureComps = textureComps
    }

    var cropRect: CGRect = CGRect.New(0.0f, 0.0f, 1.0f, 1.0f)
    var rotate = 0.0f
    var scale: CGSize = CGSize.CGSizeMake(1.0f, 1.0f)
    var translate: CGPoint = CGPoint.CGPointZero()
    var opacity = 1.0f
    var blurSigma = 0.0f
    var motionBlurOffset: CGPoint = CGPoint.CGPointZero()
    var motionBlurRadius: Float = 50.0f

    /**
     * Default is a single unflipped component at offset (0,0), so one quad is drawn.
     */
    var textureComps: List<TransitionUnit.TextureComp> = LinkedList<TransitionUnit.TextureComp>().apply {
        add(TransitionUnit.TextureComp(0,0,false, false))
    }

    /**
     * Half-extents come from the crop size, with x widened by screenAspect, and each component
     * shifts a full quad width or height per unit of comp.x or comp.y. For example, crop width 0.5
     * and aspect 2 give x from -1 to 1, and comp.x = 1 moves it to 1 to 3.
     */
    fun genVertexCoords(screenAspect: Float): FloatArray {
        val midX = cropRect.width * screenAspect
        val midY = cropRect.height

        val l = -midX
        val b = -midY

        val w = midX * 2f
        val h = midY * 2f

        // Twelve floats per component: six (x, y) vertices.
        val coords = FloatArray(12 * textureComps.size)

        var idx = 0
        for (comp in textureComps) {
            val x0 = l + comp.x * w
            val y0 = b + comp.y * h
            val x1 = x0 + w
            val y1 = y0 + h
            coords[idx++] = x0
            coords[idx++] = y0
            coords[idx++] = x1
            coords[idx++] = y0
            coords[idx++] = x0
            coords[idx++] = y1
            coords[idx++] = x1
            coords[idx++] = y0
            coords[idx++] = x1
            coords[idx++] = y1
            coords[idx++] = x0
            coords[idx++] = y1
        }
        return coords
    }

    fun genTexCoords(): FloatArray {
        val x0 = cropRect.x
        val y0 = cropRect.y
        val x1 = cropRect.x + cropRect.width
        val y1 = cropRect.y + cropRect.height

        val coords = FloatArray(12 * textureComps.size)

        var idx = 0
        for (comp in textureComps) {
            // yFlip swaps the horizontal edges and xFlip swaps the vertical edges, mirroring the
            // crop region within the quad.
            val l = if (comp.yFlip) x1 else x0
            val r = if (comp.yFlip) x0 else x1
            val b = if (comp.xFlip) y1 else y0
            val t = if (comp.xFlip) y0 else y1

            coords[idx++] = l
            coords[idx++] = b
            coords[idx++] = r
            coords[idx++] = b
            coords[idx++] = l
            coords[idx++] = t
            coords[idx++] = r
            coords[idx++] = b
            coords[idx++] = r
            coords[idx++] = t
            coords[idx++] = l
            coords[idx++] = t
        }
        return coords
    }

    fun genMVPMatrix(screenAspect: Float): Matrix {
        // Maps the crop centre from 0..1 into -1..1, with x scaled by aspect. For example, x =
        // 0.25 and width 0.5 give a centre of 0.5 and dx = 0.
        val dx = (cropRect.x * 2f + cropRect.width - 1f) * screenAspect
        val dy = cropRect.y * 2f + cropRect.height - 1f

        var modelMatrix = Matrix()
        val rotateMatrixM = Matrix()
        // rotate is in radians, and Matrix.postRotate takes degrees.
        rotateMatrixM.postRotate(rotate*180.toFloat()/Math.PI.toFloat())

        modelMatrix.postConcat(rotateMatrixM)

        val translateMatrixT = Matrix()
        translateMatrixT.postTranslate(dx, dy)
        modelMatrix.postConcat(translateMatrixT)

        // The post* calls apply in order: rotate, move to the crop centre, scale, then offset by
        // translate doubled (x also times aspect). The final scale divides x by aspect to leave
        // the aspect-widened space.
        modelMatrix.postScale(scale.width, scale.height)
        modelMatrix.postTranslate(screenAspect * 2 * translate.x, translate.y * 2)
        modelMatrix.postScale(1 / screenAspect, 1f)
        return modelMatrix
    }

    fun genSTMatrix(): Matrix{
        return Matrix()
    }

    fun usesBlur(): Boolean {
        return blurSigma > 0.0
    }

    fun usesMotionBlur(): Boolean {
        return !motionBlurOffset.isZero
    }

    fun getGlCoordType() : Int{
        return GLES32.GL_TRIANGLES
    }
}
