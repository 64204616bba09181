/*
 * Shows the alpha channel of texture0 as an opaque greyscale image. The two factories share one
 * shader body and differ only in the sampler prefix, so the same program works for regular 2D
 * textures and for external OES textures.
 */
package com.syletia.vimomodule.renderer.shaders

/**
 * 단순 알파 채널만 표현해 주는 셰이더 프로그램
 */
class VLGLProgram1InTestAlpha : VLGLProgram1In() {
	// Uniforms
	protected var uniformAlpha = -1

	companion object {
		/**
		 * Alpha is copied into all three colour channels with alpha forced to 1, so alpha 0.5
		 * draws as mid grey that is fully opaque.
		 */
		private val FRAGMENT_SHADER = "varying vec2 vTexCoords;\n" + "void main() {\n" + "     vec4 color = texture2D(texture0, vTexCoords);\n" + "     gl_FragColor = vec4(color.a, color.a, color.a, 1.0);\n" + "}\n"
		private val VERTEX_SHADER = "uniform mat4 mvpMatrix;\n" + "uniform mat4 stMatrix;\n" + "attribute vec2 position;\n" + "attribute vec2 texCoords;\n" + "varying vec2 vTexCoords;\n" + "void main() {\n" + "     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);\n" + "     vTexCoords = (stMatrix * vec4(texCoords, 0.0, 1.0)).xy;\n" + "}\n"
		private val FRAGMENT_SHADER_TEX2D = VLGLShaderDefs.FRAGMENT_SHADER_PREFIX_TEX2D + FRAGMENT_SHADER
		private val FRAGMENT_SHADER_TEXOES = VLGLShaderDefs.FRAGMENT_SHADER_PREFIX_TEXOES + FRAGMENT_SHADER

		/**
		 * Uses the samplerExternalOES prefix, for textures bound as external images rather than as
		 * 2D textures.
		 */
		fun createProgramTexOES(): VLGLProgram1InTestAlpha {
			val p = VLGLProgram1InTestAlpha()
			p.setupWithShaders(VERTEX_SHADER, FRAGMENT_SHADER_TEXOES)
			return p
		}

		fun createProgramTex2D(): VLGLProgram1InTestAlpha {
			val p = VLGLProgram1InTestAlpha()
			p.setupWithShaders(VERTEX_SHADER, FRAGMENT_SHADER_TEX2D)
			return p
		}
	}
}
