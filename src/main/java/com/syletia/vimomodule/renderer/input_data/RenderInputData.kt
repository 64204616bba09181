/*
 * Per-frame container for render input: time, clip render data, effect and mosaic lists and
 * overlay textures, each starting empty at time zero.
 */
package com.syletia.vimomodule.renderer.input_data

import com.syletia.vimomodule.renderer.textures.VMTexture2D
import com.syletia.vimoutil.time.CMTime

import java.util.ArrayList
import java.util.LinkedList

/**
 * 렌더링에 필요한 데이터
 */
class RenderInputData {
    var time: CMTime
    var clipList: List<ClipRenderData>
    var fxList: List<FxApplyInfoBase>
    var fxMosaicList: List<FxMosaicApplyInfo>
    var overlayTextures: List<VMTexture2D>

    init {
        this.time = CMTime.kCMTimeZero()
        // These properties are read-only List types, so filling them means assigning new lists.
        clipList = ArrayList<ClipRenderData>(2)
        fxList = LinkedList<FxApplyInfoBase>()
        fxMosaicList = LinkedList<FxMosaicApplyInfo>()
        overlayTextures = ArrayList<VMTexture2D>(2)
    }
}
