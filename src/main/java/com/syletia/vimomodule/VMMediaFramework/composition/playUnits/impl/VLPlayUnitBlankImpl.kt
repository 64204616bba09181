/*
 * A video play unit with no decoder of its own. It keeps the surface texture assigned to it,
 * treats configuration as failed when none is set, and clears it on release before the base
 * cleanup. The image cache is ignored.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl

import android.graphics.Bitmap

import com.jalvomex.vidmakeditor.trump.utils.caches.LRUCache
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfaceVideoPlayUnit
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture

class VLPlayUnitBlankImpl : VLPlayUnitImpl(), VLInterfaceVideoPlayUnit {

    override var surfaceTexture : VMSurfaceTexture? = null

    override fun setImageCache(cache: LRUCache<String, Bitmap>?) {
    }

    override fun configureInternal(): Boolean {
        val result = super.configureInternal()
        if (!result)
            return false

        return surfaceTexture != null
    }

    override fun releaseInternal() {

        surfaceTexture = null
        super.releaseInternal()
    }
}
