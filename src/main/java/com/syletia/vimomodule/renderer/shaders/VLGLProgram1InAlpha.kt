/*
 * Draws a textured quad with adjustable opacity. The shared vertex shader transforms positions by
 * mvpMatrix and texture coordinates by stMatrix. The fragment shader multiplies the sampled alpha
 * by an opacity uniform that is fed from VLGLParams1InAlpha.mAlpha. Two factories pair that vertex
 * shader with a fragment source built for 2D or for external OES textures.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20

class VLGLProgram1InAlpha : VLGLProgram1In() {
    protected var uniformAlpha = -1

    override fun setupParams(params: VLGLParamsBase) {
        // Unlike the parent, the type check comes before super, so params of any other type skip
        // all setup, including the texture and the matrices.
        if (params !is VLGLParams1InAlpha) return
        super.setupParams(params)

        if (uniformAlpha >= 0) {
            GLES20.glUniform1f(uniformAlpha, params.mAlpha)
        }
    }

    override fun collectAttributeLocations() {
        super.collectAttributeLocations()

        uniformAlpha = GLES20.glGetUniformLocation(mProgramHandle, "opacity")
    }

    companion object {
        private var VERTEX_SHADER_ALPHA_DEFAULT: String
        private var FRAGMENT_SHADER_ALPHA_BODY: String
        private var FRAGMENT_SHADER_ALPHA_TEX2D: String
        private var FRAGMENT_SHADER_ALPHA_TEXOES: String

        /**
         * The body must be assigned before the two concatenations below read it. It reads texture0
         * without declaring it, so it compiles only when joined to a prefix that declares that
         * sampler.
         */
        init {
            FRAGMENT_SHADER_ALPHA_BODY =
                """uniform float opacity;
varying vec2 vTexCoords;
void main() {
     vec4 color = texture2D(texture0, vTexCoords);
     gl_FragColor = vec4(color.rgb, color.a * opacity);
}
"""
            FRAGMENT_SHADER_ALPHA_TEX2D =
                VLGLShaderDefs.FRAGMENT_SHADER_PREFIX_TEX2D + FRAGMENT_SHADER_ALPHA_BODY
            FRAGMENT_SHADER_ALPHA_TEXOES =
                VLGLShaderDefs.FRAGMENT_SHADER_PREFIX_TEXOES + FRAGMENT_SHADER_ALPHA_BODY
            VERTEX_SHADER_ALPHA_DEFAULT = """uniform mat4 mvpMatrix;
uniform mat4 stMatrix;
attribute vec2 position;
attribute vec2 texCoords;
varying vec2 vTexCoords;
void main() {
     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);
     vTexCoords = (stMatrix * vec4(texCoords, 0.0, 1.0)).xy;
}
"""
        }

        fun createProgramTexOES(): VLGLProgram1InAlpha {
            val program = VLGLProgram1InAlpha()
            program.setupWithShaders(
                VERTEX_SHADER_ALPHA_DEFAULT,
                FRAGMENT_SHADER_ALPHA_TEXOES
            )
            return program
        }

        fun createProgramTex2D(): VLGLProgram1InAlpha {
            val program = VLGLProgram1InAlpha()
            program.setupWithShaders(
                VERTEX_SHADER_ALPHA_DEFAULT,
                FRAGMENT_SHADER_ALPHA_TEX2D
            )
            return program
        }
    }
}
