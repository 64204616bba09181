package com.syletia.vimomodule.renderer.shaders

/**
 * no input params
 * texture - output 전용
 */
open class VLGLParams0In : VLGLParamsBase() {
}
