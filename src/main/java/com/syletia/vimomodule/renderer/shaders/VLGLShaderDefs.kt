/*
 * Shared GLSL pieces. The two prefixes declare precision and the texture0 sampler that fragment
 * bodies elsewhere rely on, and the fill-color pair draws geometry in one uniform colour.
 */
package com.syletia.vimomodule.renderer.shaders

/**
 * 공통 셰이더 코드를 모아 놓은 클래스
 */
object VLGLShaderDefs {
	val FRAGMENT_SHADER_PREFIX_TEX2D = "precision mediump float;\n" + "uniform sampler2D   texture0;\n"
	/**
	 * The #extension directive comes first because GLSL ES requires it before any non-preprocessor
	 * code.
	 */
	val FRAGMENT_SHADER_PREFIX_TEXOES = "#extension GL_OES_EGL_image_external : require\n" + "precision mediump float;\n" + "uniform samplerExternalOES texture0;\n"
	val VERTEX_SHADER_FILL_COLOR = "uniform mat4 mvpMatrix;\n" + "attribute vec2 position;\n" + "void main() {\n" + "     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);\n" + "}\n"
	val FRAGMENT_SHADER_FILL_COLOR = "precision mediump float;\n" + "uniform vec4 fillColor;\n" + "void main() {\n" + "     gl_FragColor = fillColor;\n" + "}\n"
}
