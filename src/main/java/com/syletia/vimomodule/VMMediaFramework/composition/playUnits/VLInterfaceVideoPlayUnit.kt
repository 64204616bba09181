/*
 * Contract for a video play unit that can be given a render surface texture and a string-keyed
 * bitmap cache.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.playUnits

import android.graphics.Bitmap
import com.jalvomex.vidmakeditor.trump.utils.caches.LRUCache
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture

interface VLInterfaceVideoPlayUnit {
    var surfaceTexture: VMSurfaceTexture?        // SurfaceTexture (Render)

    fun setImageCache(cache: LRUCache<String, Bitmap>?)         // Image Cache
}
