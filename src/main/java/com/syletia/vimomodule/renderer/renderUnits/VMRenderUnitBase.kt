/*
 * Runs queued render commands in insertion order, drawing each into its output texture through one
 * framebuffer created at construction, or into the framebuffer bound at construction when a
 * command has no texture. Construction needs a current GL context because it creates the
 * framebuffer and reads the current binding. Render does not empty the queue, so every command
 * stays and is drawn again on the next render until reset.
 */
package com.syletia.vimomodule.renderer.renderUnits

import android.opengl.GLES20
import com.syletia.vimomodule.renderer.GLHelper
import com.syletia.vimomodule.renderer.shaders.VLGLParamsBase
import com.syletia.vimomodule.renderer.shaders.VLGLProgramBase
import com.syletia.vimomodule.renderer.textures.VMTexture2D
import com.syletia.vimoutil.util.CGSize
import java.util.LinkedList

/**
 * render unit class base
 * Constructor 실행 중에 setupFBO가 실행됨, release 시 release를 실행할 것
 */
open class VMRenderUnitBase {
    /**
     * Commands are kept by reference and drawn in the order they were added.
     */
    private val mCommandQueue: MutableList<VLRenderElement> = LinkedList()
    private var mFBOInternal : IntArray? = null
    /**
     * Framebuffer binding read at construction; every restore goes back to this value, not to
     * whatever is bound when render runs.
     */
    private var mFBOOriginal : IntArray? = null

    //MARK : public functions
    init {
        setupFBO()
    }

    fun addRenderCommand(cmd: VLRenderElement) {
        mCommandQueue.add(cmd)
    }

    fun addRenderCommandList(cmdList: List<VLRenderElement>) {
        mCommandQueue.addAll(cmdList)
    }

    /**
     * 저장된 cmdList에 따라 순서대로 rendering 수행
     */
    fun render() {
        // set for each RenderCommand
        for (command in mCommandQueue) {
            val program : VLGLProgramBase = command.program
            val params : VLGLParamsBase = command.params
            val outTex : VMTexture2D? = command.outTex
            val outSize : CGSize = command.outSize
            val option : VMRenderOption = command.option

            if (outTex != null) {
                // Resizes the target before attaching it so its size matches the viewport set
                // below.
                if(outSize.isEqualTo(outTex.size) == false) {
                    outTex.resize(outSize)
                }
                // After release the internal framebuffer is null, so reaching this line then fails
                // the non-null assertion.
                useFBO(outTex!!.textureId)
            } else {
                restoreFBO()
            }

            GLES20.glViewport(0, 0, outSize.width.toInt(), outSize.height.toInt())

            if(option.mClear && option.mClearColor2.isARGB()) {
                val clearColor : FloatArray = GLHelper.floatsFromIntColor(option.mClearColor2.argb)
                GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            }

            program.use()
            program.setupParams(params)

            // Vertices hold two floats per vertex, so eight floats draw four vertices.
            GLES20.glDrawArrays(params.glCoordType, 0, params.mVertices.size / 2)

            GLES20.glFlush()

            // Rebinds the original framebuffer so the next command or later code does not keep
            // drawing into this texture.
            if (outTex != null) {
                restoreFBO()
            }
        }
    }

    /**
     * 저장된 cmdList를 초기화, render가 정상적으로 끝난 이후 실행하면 됨
     */
    open fun reset() {
        mCommandQueue.clear()
    }

    fun release() {
        releaseFBO()
        mFBOInternal = null
    }

    //MARK : private functions
    private fun setupFBO() {
        if (mFBOInternal != null) {
            return
        }

        val ids = IntArray(1)
        GLES20.glGenFramebuffers(1 ,ids, 0)
        mFBOInternal = ids

        mFBOOriginal = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFBOOriginal, 0)
    }

    private fun useFBO(texID: Int) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBOInternal!![0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texID, 0)
    }

    private fun restoreFBO() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBOOriginal!![0])
    }


    private fun releaseFBO() {
        if(mFBOInternal != null) {
            GLES20.glDeleteFramebuffers(1, mFBOInternal, 0)
        }
        mFBOInternal = null
    }
}
