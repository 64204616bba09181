/*
 * Describes an effect filter deco of type "filter_fx" that may overlap other decos and has a
 * half-second default animation. Its filter name is kept in the inherited asset name. Copy
 * rebuilds the deco from representation() and then sets layerID.
 */
package com.syletia.vimomodule.deco.filter

import com.dd.plist.NSDictionary
import com.syletia.vimomodule.deco.DecoData
import com.syletia.vimoutil.time.CMTime

class FxFilterData : DecoData {

    /**
     * Alias with no storage of its own: it reads and writes mAssetName.
     */
    var filterName: String
        get() = mAssetName
        set(filterName) {
            mAssetName = filterName
        }

    // 생성자
    constructor() : super()
    constructor(representation: NSDictionary) : super(representation)

    override fun defaultAnimationDuration(): CMTime {
        return CMTime.NewWithSeconds(0.5f, 1000000000L);
    }

    // =========================================================================
    // @name DecoData Override
    // =========================================================================

    // Copy
    override fun copy(): DecoData {
        val representation = representation()
        val deco = FxFilterData(representation)
        deco.layerID = layerID
        return deco
    }

    // 겹칠 수 있는 데코
    override fun allowOverlap(): Boolean {
        return true;
    }

    // Deco Type
    override fun type(): String {
        return "filter_fx"
    }
}
