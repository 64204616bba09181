/*
 * Draws texture0 with a directional blur. It averages the centre sample with numPixels samples on
 * each side along velocity, all equally weighted, and scales the output alpha by opacity. The init
 * block compiles the shaders, and setupParams uploads alpha, velocity and numPixels from
 * VLGLParams1InMotionBlur when the uniform was found.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20

/**
 * TransitionBlur 사용 1Input 셰이더 프로그램
 */
class VLGLProgram1InMotionBlur : VLGLProgram1In() {
	// for program
	private val VERTEX_SHADER_MOTION_BLUR_DEFAULT = "uniform mat4 mvpMatrix;\n" + "uniform mat4 stMatrix;\n" + "attribute vec2 position;\n" + "attribute vec2 texCoords;\n" + "varying vec2 vTexCoords;\n" + "void main() {\n" + "     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);\n" + "     vTexCoords = (stMatrix * vec4(texCoords, 0.0, 1.0)).xy;\n" + "}\n"
	/**
	 * coeff makes the 2n + 1 weights sum to one, e.g. numPixels 2 gives coeff 0.2 and samples at
	 * offsets -2v, -v, 0, v, 2v in texture coordinates.
	 */
	private val FRAGMENT_SHADER_MOTION_BLUR_BODY = "varying vec2 vTexCoords;\n" + "uniform float opacity;\n" + "uniform vec2 velocity;\n" + "uniform float numPixels;\n" + "void main() {\n" + "     float coeff = 1.0 / (2.0 * numPixels + 1.0);\n" + "     vec4 color = texture2D(texture0, vTexCoords) * coeff;\n" + "     for(float i = 1.0; i <= numPixels; i += 1.0) {\n" + "         color += texture2D(texture0, vTexCoords + i * velocity) * coeff;" + "         color += texture2D(texture0, vTexCoords - i * velocity) * coeff;" + "     }\n" + "     gl_FragColor = vec4(color.rgb, color.a * opacity);\n" + "}\n"
	/**
	 * The prefix supplies the precision and the texture0 sampler that the body uses without
	 * declaring.
	 */
	private val FRAGMENT_SHADER_BLUR_TEX2D = VLGLShaderDefs.FRAGMENT_SHADER_PREFIX_TEX2D + FRAGMENT_SHADER_MOTION_BLUR_BODY

	// Uniforms
	protected var uniformAlpha = -1
	protected var uniformVelocity = -1
	protected var uniformNumPixels = -1

	/**
	 * The shader strings and uniform fields are declared above this block, so they are already
	 * initialized when it runs. If the fields came after it, their -1 initializers would overwrite
	 * the locations just collected.
	 */
	init {
		setupWithShaders(VERTEX_SHADER_MOTION_BLUR_DEFAULT, FRAGMENT_SHADER_BLUR_TEX2D)
	}

	override fun setupParams(params: VLGLParamsBase) {
		// A mismatched params type returns before super, so blending is not set either.
		if (params !is VLGLParams1InMotionBlur) return
		super.setupParams(params)

		// 셰이더 다음 유니폼 값을 설정해준다.
		if (uniformAlpha >= 0) {
			GLES20.glUniform1f(uniformAlpha, params.alpha)
		}
		if (uniformVelocity >= 0) {
			GLES20.glUniform2f(uniformVelocity, params.velocity[0], params.velocity[1])
		}
		if (uniformNumPixels >= 0) {
			// Sent as a float because the shader loop counts with a float.
			GLES20.glUniform1f(uniformNumPixels, params.numPixels)
		}
	}

	override fun collectAttributeLocations() {
		super.collectAttributeLocations()

		// 여기서 셰이더에서 사용된 유니폼들의 위치를 획득.
		uniformAlpha = GLES20.glGetUniformLocation(mProgramHandle, "opacity")
		uniformVelocity = GLES20.glGetUniformLocation(mProgramHandle, "velocity")
		uniformNumPixels = GLES20.glGetUniformLocation(mProgramHandle, "numPixels")
	}
}
