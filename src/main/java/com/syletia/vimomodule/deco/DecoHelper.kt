/*
 * Turns an asset dictionary into a concrete decoration object by asking the resource facade for
 * the asset's type string and calling the matching subclass constructor with the same dictionary.
 * Each of those constructors reads whatever keys it knows from the dictionary, so an asset entry
 * and a saved deco representation both work as input.
 */
package com.syletia.vimomodule.deco

import com.dd.plist.NSDictionary
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData
import com.syletia.vimomodule.deco.Overlay.caption.CaptionDecoData2
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData
import com.syletia.vimomodule.deco.Overlay.pip.PIPGIFData
import com.syletia.vimomodule.deco.Overlay.pip.PIPImageData
import com.syletia.vimomodule.deco.Overlay.template.TemplateActorData
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData
import com.syletia.vimomodule.deco.Overlay.transition.TransitionActorData
import com.syletia.vimomodule.deco.filter.FxAdjustData
import com.syletia.vimomodule.deco.filter.FxFilterData
import com.syletia.vimomodule.deco.sound.SoundBGMData
import com.syletia.vimomodule.deco.sound.SoundEffectData
import com.syletia.vimomodule.deco.sound.SoundRecordData
import com.syletia.vimomodule.resourceManager.DecoManagerFacade

object DecoHelper {

    /**
     * Makes the deco class that the asset type names, from an asset catalogue entry or from a
     * saved deco representation. Null for a null input or an unknown type.
     */
    fun createDecoDataFromAsset(info: NSDictionary?): DecoData? {
        if (info == null) return null
        // Strings are matched with equals, so the match is exact and case-sensitive; a null or
        // unlisted type falls to the else branch and yields null, so callers must handle a missing
        // deco.
        return when (DecoManagerFacade.getAssetType(info)) {
            "sticker" -> ActorData(info)
            "label" -> LabelActorData(info)
            "caption" -> CaptionDecoData2(info)
            "template" -> TemplateActorData(info)
            "transition" -> TransitionActorData(info)
            "text" -> TextDecoData(info)
            "pip_image" -> PIPImageData(info)
            "pip_gif" -> PIPGIFData(info)
            "fx_mosaic" -> FxMosaicData(info)
            "filter_fx" -> FxFilterData(info)
            "filter_adjust" -> FxAdjustData(info)
            "sound_bgm" -> SoundBGMData(info)
            "sound_fx" -> SoundEffectData(info)
            "sound_record" -> SoundRecordData(info)
            else -> null
        }
    }
}
