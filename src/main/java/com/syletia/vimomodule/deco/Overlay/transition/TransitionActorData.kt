package com.syletia.vimomodule.deco.Overlay.transition

import com.dd.plist.NSDictionary
import com.syletia.vimomodule.deco.DecoData
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData
import com.syletia.vimomodule.frame.ActionFrameOverlay
import com.syletia.vimoutil.util.CGPoint

/**
 * The SWF animation of a graphic transition, played over the cut between two clips and covering
 * the whole frame.
 */
class TransitionActorData(representation: NSDictionary) : ActorData(representation) {

    /**
     * Centres the animation and makes it at least as wide as the frame and as high as the frame,
     * for a frame of the given width/height ratio.
     */
    fun updateActionFrame(aspectRatio: Float) {
        val actionFrame = firstActionFrame() as ActionFrameOverlay
        actionFrame.mTransform.mPosition = CGPoint.CGPointMake(.5f, .5f)
        actionFrame.mTransform.mWidth = maxOf(1f, 1f / aspectRatio)
    }

    override fun copy(): DecoData {
        val deco = TransitionActorData(representation())
        deco.layerID = layerID
        return deco
    }

    override fun allowOverlap(): Boolean {
        return true
    }

    override fun isEditable(): Boolean {
        return false
    }

    override fun type(): String {
        return "transition"
    }
}
