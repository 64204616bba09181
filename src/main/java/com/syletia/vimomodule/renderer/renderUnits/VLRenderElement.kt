package com.syletia.vimomodule.renderer.renderUnits

import com.syletia.vimomodule.renderer.shaders.VLGLParamsBase
import com.syletia.vimomodule.renderer.shaders.VLGLProgramBase
import com.syletia.vimomodule.renderer.textures.VMTexture2D
import com.syletia.vimoutil.util.CGSize

/**
 * Render Queue으로 들어가는 data
 * @param[program] shader 정의
 * @param[params] params 자료
 * @param[outTex] output 출력 대상
 * @param[outSize] program을 적용한 texture의 최종 크기
 */
open class VLRenderElement(program: VLGLProgramBase, params: VLGLParamsBase, outTex: VMTexture2D?, outSize: CGSize, option: VMRenderOption) {
        var program = program
        var params = params
        /**
         * A null outTex makes render() draw into the framebuffer that was bound when the render
         * unit was created, not into a texture.
         */
        var outTex = outTex
        var outSize: CGSize = outSize.copy()
        var option = option
}
