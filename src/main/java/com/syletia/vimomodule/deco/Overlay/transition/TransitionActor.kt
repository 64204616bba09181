/*
 * Fits a transition overlay to its parent. When there is no ViewGroup parent, update hides the
 * view and skips the base update. Otherwise it sets aspect-fill SWF drawing and passes the
 * parent's width/height ratio to TransitionActorData before calling super.update.
 */
package com.syletia.vimomodule.deco.Overlay.transition

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jalvomex.swfinterface.SWFController
import com.syletia.vimomodule.deco.Overlay.Actor.Actor

class TransitionActor(context: Context) : Actor(context) {

    fun transitionActorData(): TransitionActorData {
        return decoData as TransitionActorData
    }

    override fun update() {
        val parentContainer = mView.parent as? ViewGroup
        if (parentContainer == null) {
            mView.visibility = View.INVISIBLE
            return
        }

        actorData?.swfController?.setDrawMode(SWFController.ASPECT_FILL)

        val lp = parentContainer.layoutParams
        transitionActorData().updateActionFrame(lp.width.toFloat() / lp.height)
        super.update()
    }
}
