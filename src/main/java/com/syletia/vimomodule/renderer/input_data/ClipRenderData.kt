/*
 * Pairs a clip's surface texture with its texture draw options and transition options.
 */
package com.syletia.vimomodule.renderer.input_data

import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture

class ClipRenderData(
    var texture: VMSurfaceTexture,
    var applyOption: TextureApplyOption,
    var transitionOption: TransitionApplyOption
) {
}
