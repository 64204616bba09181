package com.syletia.vimomodule.renderer

import android.opengl.GLES20
import android.util.Log
import com.syletia.vimoutil.util.CGSize
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * GLES20 helpers shared by the textures, render units and shader programs. They need a current
 * GL context on the calling thread.
 */
object GLHelper {

    /**
     * Generates count textures on target, each with linear filtering and clamp-to-edge wrapping.
     */
    @JvmStatic
    fun createTextures(count: Int, target: Int): IntArray {
        val ids = IntArray(count)
        GLES20.glGenTextures(count, ids, 0)
        for (id in ids) {
            GLES20.glBindTexture(target, id)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        }
        return ids
    }

    /**
     * (Re)allocates the storage of texId at size; null data leaves the contents undefined.
     */
    @JvmStatic
    fun texImage2D(target: Int, texId: Int, size: CGSize, internalFmt: Int, pixelFmt: Int, data: ByteBuffer?) {
        GLES20.glBindTexture(target, texId)
        GLES20.glTexImage2D(target, 0, internalFmt, size.width.toInt(), size.height.toInt(), 0,
            pixelFmt, GLES20.GL_UNSIGNED_BYTE, data)
    }

    /**
     * ARGB int colour to [r, g, b, a] in 0..1, e.g. 0x80FF0000 gives [1, 0, 0, 0.502].
     */
    @JvmStatic
    fun floatsFromIntColor(argb: Int): FloatArray {
        return floatArrayOf(
            ((argb shr 16) and 0xff) / 255f,
            ((argb shr 8) and 0xff) / 255f,
            (argb and 0xff) / 255f,
            ((argb ushr 24) and 0xff) / 255f)
    }

    /**
     * Compiles both shaders and links them; returns 0 on failure, with the GL log.
     */
    @JvmStatic
    fun createProgram(vs: String, fs: String): Int {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vs)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fs)
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            return 0
        }

        var program = GLES20.glCreateProgram()
        if (program == 0) {
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            return 0
        }
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program))
            GLES20.glDeleteProgram(program)
            program = 0
        }
        // Flagged for deletion; they live on while attached to the program.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        return program
    }

    @JvmStatic
    fun createFloatBuffer(capacityFloats: Int): FloatBuffer {
        return ByteBuffer.allocateDirect(capacityFloats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }

    /**
     * Puts data at the start of buf and rewinds it, ready for glVertexAttribPointer.
     */
    @JvmStatic
    fun fillFloatBuffer(buf: FloatBuffer, data: FloatArray): FloatBuffer {
        buf.clear()
        buf.put(data)
        buf.position(0)
        return buf
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        if (shader == 0) return 0
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    private const val TAG = "GLHelper"
}
