package com.syletia.vimomodule.renderer.textures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import com.syletia.vimoutil.util.CGSize

class VMBitmapTexture2D : VMTexture2D {
    /**
     * 비트맵 객체
     */
    protected var bitmap: Bitmap? = null

    /**
     * 비트맵에 그리기 위한 내부 캔버스
     */
    var canvas: Canvas? = null
        protected set

    /**
     * 내부 비트맵으로 생성한 Texture 객체인지 표시
     */
    protected var isInternal = true

    /**
     * BitmapTexture2D 생성자(비트 사이즈를 파라미터로)
     * @param size
     */
    constructor(size: CGSize) : super(size) {
        initInternalBitmap(size)
    }

    /**
     * BitmapTexture2D 생성자(비트맵 객체를 파라미터로)
     * @param bmp
     */
    constructor(bmp: Bitmap) : super(CGSize.CGSizeMake(bmp.width, bmp.height)) {
        initExternalBitmap(bmp)
    }

    /**
     * 텍스쳐 매트릭스(좌표 변환)
     * @param transformMatrix
     */
    override fun getTransformMatrix(transformMatrix: FloatArray) {
        // Flips the vertical coordinate so t becomes 1 − t, e.g. 0 becomes 1 and 0.25 becomes
        // 0.75.
        Matrix.setIdentityM(transformMatrix, 0)
        Matrix.translateM(transformMatrix, 0, 0f, 1f, 0f)
        Matrix.scaleM(transformMatrix, 0, 1f, -1f, 1f)
    }

    /**
     * 텍스쳐 사이즈 변환
     * @param newSize
     */
    override fun resize(newSize: CGSize) {
        // Through VMTexture2D.resize the GL storage is reallocated only when the size changes, but
        // the bitmap and canvas are always recreated as internal, dropping any external bitmap.
        super.resize(newSize)
        releaseBitmap()
        initInternalBitmap(newSize)
    }

    /**
     * 비트맵 변환
     * @param bmp
     */
    fun reBitmap(bmp: Bitmap) {
        val size = CGSize.CGSizeMake(bmp.width, bmp.height)
        // Reallocates empty GL storage at the bitmap's size; the pixels reach the texture only on
        // updateTexImage().
        super.resize(size)
        releaseBitmap()
        initExternalBitmap(bmp)
    }

    fun getBitmapObject(): Bitmap? {
        return bitmap
    }

    /**
     * 비트맵 데이터를 GL 텍스처로 업데이트 한다
     */
    override fun updateTexImage() {
        // bitmap to texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        // Leaves texture unit 1 active with this texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, 0)
    }

    override fun release() {
        releaseBitmap()
        super.release()
    }

    /**
     * 내부 생성 비트맵 초기화
     * @param size 비트맵 사이즈
     */
    private fun initInternalBitmap(size: CGSize) {
        isInternal = true
        bitmap = Bitmap.createBitmap(size.width.toInt(), size.height.toInt(), Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap!!)
    }

    /**
     * 외부 생성 비트맵 초기화
     * @param bmp 비트맵 객체
     */
    private fun initExternalBitmap(bmp: Bitmap) {
        isInternal = false
        bitmap = bmp
        canvas = null
    }

    /**
     * 비트맵 객체 해제
     */
    private fun releaseBitmap() {
        // Only bitmaps created here are recycled; an external bitmap stays with whoever passed it
        // in.
        if (bitmap != null && isInternal) {
            bitmap!!.recycle()
        }
        bitmap = null
        canvas = null
    }
}
