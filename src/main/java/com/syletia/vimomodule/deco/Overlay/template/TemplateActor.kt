/*
 * Fits a template overlay to its parent container. On each update it hides the view when there is
 * no ViewGroup parent. Otherwise it sets aspect-fill SWF drawing and passes the parent's
 * width/height ratio to TemplateActorData before the base update runs.
 */
package com.syletia.vimomodule.deco.Overlay.template

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jalvomex.swfinterface.SWFController
import com.syletia.vimomodule.deco.Overlay.Actor.Actor

class TemplateActor(context: Context) : Actor(context) {

    fun templateActorData(): TemplateActorData {
        return decoData as TemplateActorData
    }

    override fun update() {
        val parentContainer = mView.parent as? ViewGroup
        if (parentContainer == null) {
            mView.visibility = View.INVISIBLE
            return
        }

        actorData?.swfController?.setDrawMode(SWFController.ASPECT_FILL)

        val lp = parentContainer.layoutParams
        templateActorData().updateActionFrame(lp.width.toFloat() / lp.height)
        super.update()
    }

    /**
     * Constant 0.5 for every template actor, whatever its data holds.
     */
    override fun getDecoScale(): Float {
        return .5f
    }
}
