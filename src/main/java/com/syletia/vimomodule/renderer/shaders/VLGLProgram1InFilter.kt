/*
 * Builds a one-input filter program from generated shader code, plus optional tone-curve lookup
 * textures. createProgram sets the curve count first, then creates the curve textures, then
 * compiles the shaders. Compiling calls collectAttributeLocations, which reads that count to size
 * the sampler location array. Before each draw, setupParams sends the apply ratio and binds every
 * curve to its own texture unit. release frees the curve textures before the base class deletes
 * the program.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20
import com.syletia.vimomodule.renderer.textures.VMTexture2D
import com.syletia.vimoutil.util.CGSize
import java.nio.ByteBuffer

/**
 * Filter 를 사용하는 1 Input(texture0) 셰이더 프로그램.
 */
class VLGLProgram1InFilter : VLGLProgram1In() {
	// 1.0 이면 필터를 100% 에 적용.
	protected var uniformApply = -1

	// toneCurve 갯수
	protected var toneCurveCount = 0

	// 위치
	protected var uniformToneCurves: IntArray? = null

	// 톤 커브 그 자체 (허나, 텍스쳐 형태로)
	protected var toneCurveTextures: Array<VMTexture2D?>? = null

	/**
	 * Creates one 256x1 RGBA texture per curve from the matching byte array. It does nothing when
	 * the count is zero or the data is null, and the list must hold at least toneCurveCount arrays
	 * or indexing throws.
	 */
	fun setupToneCurve(toneCurveData: List<ByteArray>?) {
		if (toneCurveCount > 0 && toneCurveData != null) { // 텍스쳐 생성. 넘겨진 파라메터 그대로 사용
			toneCurveTextures = arrayOfNulls(toneCurveCount)
			for (i in 0 until toneCurveCount) {
				val buf = ByteBuffer.wrap(toneCurveData[i])
				buf.position(0)
				toneCurveTextures!![i] = VMTexture2D(CGSize.CGSizeMake(256, 1), GLES20.GL_RGBA, GLES20.GL_RGBA, buf)
			}
		}
	}

	override fun setupParams(params: VLGLParamsBase) {
		// Any other params type returns before super, so even the blending setup is skipped.
		if (params !is VLGLParams1InFilter) return
		super.setupParams(params)

		// 셰이더 다음 유니폼 값을 설정해준다.
		if (uniformApply >= 0) {
			// applyRatio goes to the shader uniform named "opacity".
			GLES20.glUniform1f(uniformApply, params.applyRatio)
		}

		// 톤 커브
		for (i in 0 until toneCurveCount) {
			// Curve i uses unit GL_TEXTURE2 + i, and its sampler is given the same unit number,
			// e.g. i = 1 binds GL_TEXTURE3 and sets tc_tex2 to 3.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE2 + i)
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTextures!![i]!!.textureId)
			if (uniformToneCurves!![i] >= 0) {
				GLES20.glUniform1i(uniformToneCurves!![i], 2 + i)
			}
		}
	}

	override fun release() {
		if (toneCurveTextures != null) {
			for (i in toneCurveTextures!!.indices) {
				if (toneCurveTextures!![i] != null) {
					toneCurveTextures!![i]!!.release()
				}
			}
		}
		// Both are cleared even when they were already null, so a second release has nothing to
		// free here.
		toneCurveTextures = null
		uniformToneCurves = null

		// Called last, so the curve textures are freed before the program is deleted.
		super.release()
	}

	override fun collectAttributeLocations() {
		super.collectAttributeLocations()

		// 여기서 셰이더에서 사용된 유니폼들의 위치를 획득.
		uniformApply = GLES20.glGetUniformLocation(mProgramHandle, "opacity")
		if (toneCurveCount > 0) {
			uniformToneCurves = IntArray(toneCurveCount)
			for (i in 0 until toneCurveCount) {
				// Uniform names are 1-based, so index 0 looks up "tc_tex1".
				uniformToneCurves!![i] = GLES20.glGetUniformLocation(mProgramHandle, "tc_tex" + (i + 1))
			}
		} else {
			uniformToneCurves = null
		}
	}

	companion object {
		fun createProgram(filterCode: FilterCodeGenerator.FilterCodeData): VLGLProgram1InFilter {
			val p = VLGLProgram1InFilter()
			// This must be set before setupWithShaders, because the location lookup sizes
			// uniformToneCurves from it.
			p.toneCurveCount = filterCode.mToneCurveCount
			p.setupToneCurve(filterCode.mToneCurveData)
			p.setupWithShaders(filterCode.mVertexShaderString, filterCode.mFragmentShaderString)
			return p
		}
	}
}
