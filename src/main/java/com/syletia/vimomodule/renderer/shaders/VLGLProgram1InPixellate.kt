/*
 * Draws texture0 as a grid of flat blocks. Each fragment samples the centre of the
 * radius-by-radius cell it falls in, and the output alpha is scaled by opacity. init compiles the
 * shaders and collects the uniform locations, and setupParams uploads alpha, radius and texelSize
 * for VLGLParams1InPixellate.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20

/**
 * transitionPixellate 를 사용하는 1Input(texture0) 셰이더 프로그램
 */
class VLGLProgram1InPixellate : VLGLProgram1In() {
	// for program
	private val VERTEX_SHADER_PIXELLATE_DEFAULT = "uniform mat4 mvpMatrix;\n" + "uniform mat4 stMatrix;\n" + "attribute vec2 position;\n" + "attribute vec2 texCoords;\n" + "varying vec2 vTexCoords;\n" + "void main() {\n" + "     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);\n" + "     vTexCoords = (stMatrix * vec4(texCoords, 0.0, 1.0)).xy;\n" + "}\n"
	/**
	 * With radius 8 and texelSize (1/640, 1/480), dx is 0.0125. An x of 0.03 then gives floor(2.4)
	 * = 2, so it samples 0.025 + 0.00625 = 0.03125, the block centre.
	 */
	private val FRAGMENT_SHADER_PIXELLATE_BODY = "varying vec2 vTexCoords;\n" + "uniform float opacity;\n" + "uniform float radius;\n" + "uniform vec2 texelSize;\n" + "void main() {\n" + "     float dx = radius * texelSize.x; " + "    float dy = radius * texelSize.y;" + "     vec2 tex = vec2(floor(vTexCoords.x/dx)*dx + (dx/2.0), floor(vTexCoords.y/dy)*dy + (dy/2.0));" + "     vec4 color = texture2D(texture0, tex);\n" + "     gl_FragColor = vec4(color.rgb, color.a * opacity);\n" + "}\n"
	private val FRAGMENT_SHADER_PIXELLATE_TEX2D = VLGLShaderDefs.FRAGMENT_SHADER_PREFIX_TEX2D + FRAGMENT_SHADER_PIXELLATE_BODY

	// Uniforms
	protected var uniformAlpha = -1
	protected var uniformRadius = -1
	protected var uniformTexelSize = -1

	/**
	 * This runs after the fields above are initialized, so the locations written by
	 * collectAttributeLocations are kept.
	 */
	init {
		setupWithShaders(VERTEX_SHADER_PIXELLATE_DEFAULT, FRAGMENT_SHADER_PIXELLATE_TEX2D)
	}

	override fun setupParams(params: VLGLParamsBase) {
		// Other params types skip everything, including the base blending setup.
		if (params !is VLGLParams1InPixellate) return
		super.setupParams(params)

		// 셰이더 다음 유니폼 값을 설정해준다.
		if (uniformAlpha >= 0) {
			GLES20.glUniform1f(uniformAlpha, params.alpha)
		}
		if (uniformRadius >= 0) {
			GLES20.glUniform1f(uniformRadius, params.radius)
		}
		if (uniformTexelSize >= 0) {
			// The two floats become the per-texel step that radius is multiplied by in the shader.
			GLES20.glUniform2f(uniformTexelSize, params.texelSize[0], params.texelSize[1])
		}
	}

	override fun collectAttributeLocations() {
		super.collectAttributeLocations()

		// 여기서 셰이더에서 사용된 유니폼들의 위치를 획득.
		uniformAlpha = GLES20.glGetUniformLocation(mProgramHandle, "opacity")
		uniformRadius = GLES20.glGetUniformLocation(mProgramHandle, "radius")
		uniformTexelSize = GLES20.glGetUniformLocation(mProgramHandle, "texelSize")
	}
}
