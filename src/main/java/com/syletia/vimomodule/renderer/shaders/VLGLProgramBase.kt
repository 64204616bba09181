package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20
import com.syletia.vimomodule.renderer.GLHelper

/**
 * GLES Program Wrapper 클래스를 최상위 Program 1 Wrapper 클래스.
 *
 * 쉐이더 컴파일 및 프로그램 생성 GL 함수들을 감싼다.
 */
open class VLGLProgramBase {
	/**
	 * 프로그램 핸들.
	 * setupWithShaders 함수에서 설정되며, release 함수에서 삭제된다.
	 */
	protected var mProgramHandle = 0

	/**
	 * 입력된 셰이더로부터 프로그램을 빌드한다.
	 * 이 프로그램으로부터 어트리뷰트 그리고 유니폼의 위치를 찾아 알아낸다.
	 */
	fun setupWithShaders(vertexShader: String, fragmentShader: String) {
		mProgramHandle = GLHelper.createProgram(vertexShader, fragmentShader)
		// Must follow the handle assignment, since subclasses look up locations from
		// mProgramHandle.
		collectAttributeLocations()
	}

	/**
	 * 프로그램 딜리트
	 */
	open fun release() {
		if (mProgramHandle != 0) {
			GLES20.glDeleteProgram(mProgramHandle)
		}
		// Zero means no program, so use() and a repeated release() do nothing.
		mProgramHandle = 0
	}

	/**
	 * 셰이더 사용
	 */
	fun use() {
		if (mProgramHandle != 0) {
			GLES20.glUseProgram(mProgramHandle)
		}
	}

	/**
	 * 셰이더 파라메터 설정
	 */
	open fun setupParams(params: VLGLParamsBase) {
		// 공통 셋업.
		// Blending 효과 설정.
		GLES20.glEnable(GLES20.GL_BLEND)
		// Premultiplied colour already carries alpha, so source colour uses GL_ONE. In both modes
		// alpha is blended additively, dst = src + dst.
		if (params.alphaPremultiplied) {
			GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE)
		} else {
			GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE)
		}
	}

	// 서브클래스에서 이 함수를 통해, 쉐이더 속성 및 유니폼의 위치값을 찾아 내도록한다.
	protected open fun collectAttributeLocations() {}
}
