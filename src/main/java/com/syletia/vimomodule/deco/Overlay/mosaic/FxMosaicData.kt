/*
 * A mosaic overlay decoration stores a mosaic type (blur or pixel), a shape (oval or rect) and a
 * radius. These settings are saved to a plist NSDictionary by representation and read back by
 * applyRepresentation, on top of the fields the parent class handles. copy rebuilds the object
 * through that same dictionary round trip. The size is fixed at 1×1, while the aspect ratio comes
 * from the action frame at the requested time.
 */
package com.syletia.vimomodule.deco.Overlay.mosaic

import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.syletia.vimomodule.deco.DecoData
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData
import com.syletia.vimomodule.frame.ActionFrameOverlay
import com.syletia.vimoutil.time.CMTime
import com.syletia.vimoutil.util.CGSize

class FxMosaicData : OverlayDecoData {
    companion object {
        const val kMosaicType = "MosaicType"
        const val kMosaicShape = "MosaicShape"
        const val kMosaicRadius = "MosaicRadius"

        const val TYPE_BLUR = 0
        const val TYPE_PIXEL = 1

        const val SHAPE_OVAL = 0
        const val SHAPE_RECT = 1

        const val RADIUS_MIN = 0f
        const val RADIUS_MAX = 1f
        const val RADIUS_DEF = 0.7f
        const val RADIUS_UNIT = 0.02f
    }

    var mosaicType: Int = TYPE_BLUR
    var mosaicShape = SHAPE_OVAL
    // 0f, not RADIUS_DEF: Kotlin emits no store for a default-valued initialiser, while a
    // RADIUS_DEF one would run after DecoData's constructor and overwrite the loaded radius. Both
    // constructors set the value.
    private var mosaicRadius: Float = 0f

    fun getMosaicRadius() = mosaicRadius

    fun setMosaicRadius(radius: Float) {
        mosaicRadius = radius
    }

    override fun aspectRatio(time: CMTime): Float {
        // The cast requires the generated frame to be an ActionFrameOverlay and throws otherwise.
        return (genActionFrameProper(time) as ActionFrameOverlay).mTransform.mAspectRatio
    }

    override fun actualSize(): CGSize {
        return CGSize.CGSizeMake(1.0f, 1.0f)
    }

    override fun copy(): DecoData {
        // Each field goes through representation(), and layerID is then assigned separately on the
        // new instance.
        return FxMosaicData(representation()).apply {
            layerID = this@FxMosaicData.layerID
        }
    }

    override fun applyRepresentation(representation: NSDictionary?) {
        super.applyRepresentation(representation)

        representation?.run {
            // A missing key falls back to its default, while a present value must be an NSNumber
            // or the cast throws. The radius is stored as read, without clamping to
            // RADIUS_MIN..RADIUS_MAX.
            mosaicType = if (containsKey(kMosaicType)) (this[kMosaicType] as NSNumber).intValue() else TYPE_BLUR
            mosaicShape =  if (containsKey(kMosaicShape)) (this[kMosaicShape] as NSNumber).intValue() else SHAPE_OVAL
            mosaicRadius =  if (containsKey(kMosaicRadius)) (this[kMosaicRadius] as NSNumber).floatValue() else RADIUS_DEF
        }
    }

    override fun representation(): NSDictionary {
        // Extends the parent's dictionary, and dd-plist wraps the Int and Float values as
        // NSNumber.
        return super.representation().apply {
            put(kMosaicType, mosaicType)
            put(kMosaicShape, mosaicShape)
            put(kMosaicRadius,mosaicRadius)
        }
    }

    override fun canResizeAspect(): Boolean {
        return true
    }

    override fun canResizeFree(): Boolean {
        return true
    }

    override fun canRotate(): Boolean {
        return true
    }

    override fun isEditable(): Boolean {
        return true
    }

    override fun type(): String {
        return "fx_mosaic"
    }

    constructor(representation: NSDictionary) : super(representation)
    /**
     * A fresh instance gets blur type, oval shape and RADIUS_DEF radius.
     */
    constructor() : super(){
        mosaicType = TYPE_BLUR
        mosaicShape = SHAPE_OVAL
        mosaicRadius = RADIUS_DEF
    }

}
