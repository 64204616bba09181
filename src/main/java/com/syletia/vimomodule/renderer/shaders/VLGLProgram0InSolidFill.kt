/*
 * Builds a GL program that paints the whole quad one color. createProgram pairs a position-only
 * vertex shader with a fragment shader that outputs the solidColor uniform. setupParams binds the
 * base MVP matrix and vertices, then uploads the color.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20

import com.syletia.vimomodule.renderer.GLHelper

import java.nio.FloatBuffer

class VLGLProgram0InSolidFill : VLGLProgram0In() {
    companion object {
        private const val VERTEX_SHADER_SOLID_DEFAULT = "" +
                "uniform mat4 mvpMatrix;\n" +
                "attribute vec2 position;\n" +
                "void main() {\n" +
                "     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);\n" +
                "}\n"
        private const val FRAGMENT_SHADER_SOLID_BODY = "" +
                "precision mediump float;\n" +
                "uniform vec4 solidColor;\n" +
                "void main() {\n" +
                "     gl_FragColor = solidColor;\n" +
                "}\n"

        fun createProgram(): VLGLProgram0InSolidFill {
            val vlglProgram0InSolidFill = VLGLProgram0InSolidFill()
            vlglProgram0InSolidFill.setupWithShaders(VERTEX_SHADER_SOLID_DEFAULT, FRAGMENT_SHADER_SOLID_BODY)
            return vlglProgram0InSolidFill
        }
    }

    //Uniform
    protected var uniformSolidColor = -1

    // Public Method

    override fun setupParams(params: VLGLParamsBase) {
        // Returning before super means other parameter types set no GL state through this program.
        if (params !is VLGLParams0InSolidColor) {
            return
        }
        super.setupParams(params)

        //Set Uniform
        if (uniformSolidColor >= 0) {
            // The int color becomes four floats via floatsFromIntColor, sent as a single vec4.
            GLES20.glUniform4fv(uniformSolidColor, 1, FloatBuffer.wrap(GLHelper.floatsFromIntColor(params.solidColor)))
        }
    }

    override fun collectAttributeLocations() {
        super.collectAttributeLocations()

        // Gives -1 if the shader lacks solidColor, and setupParams then skips the upload.
        uniformSolidColor = GLES20.glGetUniformLocation(mProgramHandle, "solidColor")
    }
}
