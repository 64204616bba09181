/*
 * Holds the state every texture shares: its size, its GL texture id (-1 until a subclass assigns
 * one), a ready flag and a reentrant lock that callers take around use. By default the transform
 * is the identity matrix, the texture is not OES and updateTexImage does nothing.
 */
package com.syletia.vimomodule.renderer.textures

import android.opengl.Matrix
import com.syletia.vimoutil.util.CGSize
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

open class VMBaseTexture {
    /**
     * 사용 가능 여부
     */
    var isReady: Boolean = false

    /**
     * 텍스처 사이즈
     */
    var size: CGSize
        protected set

    /**
     * 텍스처 아이디
     */
    var textureId: Int = -1
        protected set

    protected var mLock: Lock? = ReentrantLock()

    constructor(size: CGSize) {
        this.size = size
    }

    open fun resize(newSize: CGSize) {
        size = newSize
    }

    fun lock() {
        mLock!!.lock()
    }

    fun unlock() {
        mLock!!.unlock()
    }

    open fun getTransformMatrix(transformMatrix: FloatArray) {
        Matrix.setIdentityM(transformMatrix, 0)
    }

    /**
     * After release the lock is null, so any later lock() or unlock() throws NullPointerException.
     */
    open fun release() {
        mLock = null
    }

    open fun isTextureOES(): Boolean {
        return false
    }

    open fun updateTexImage() {}
}
