/*
 * Holds a template actor's anchor code, read from and written to the plist dictionary under
 * "Position", with "CC" as the fallback. It turns that code into the first overlay frame's
 * position and width for a given container aspect ratio. TemplateActor calls updateActionFrame on
 * each update, after init or applyRepresentation has set the code. Copy rebuilds an instance from
 * representation().
 */
package com.syletia.vimomodule.deco.Overlay.template

import com.dd.plist.NSDictionary
import com.syletia.vimomodule.deco.DecoData
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData
import com.syletia.vimomodule.frame.ActionFrame
import com.syletia.vimomodule.frame.ActionFrameOverlay
import com.syletia.vimoutil.time.CMTime
import com.syletia.vimoutil.util.CGPoint

class TemplateActorData(representation: NSDictionary) : ActorData(representation) {

    // Actor 의 위치정보
    private var mPosition: String? = null

    companion object {
        private val TemplateActorKey_Position = "Position"

        val templateActorKey_Position: String
            get() = TemplateActorKey_Position
        private var TemplateActor_DefaultPosition = "CC"
        val templateActor_DefaultPosition: String
            get() = TemplateActor_DefaultPosition
    }

    // initialize
    override fun init() {
        super.init()
        mPosition = TemplateActor_DefaultPosition
    }

    override fun defaultActionFrame(): ActionFrame {
        return ActionFrameOverlay.newWithTime(CMTime.kCMTimeZero(),
                CGPoint.CGPointMake(.5f, .5f),
                0f, 1f, 1f)
    }

    override fun applyRepresentation(representation: NSDictionary) {
        super.applyRepresentation(representation)

        // Position
        if (representation.containsKey(TemplateActorKey_Position)) {
            // Any stored value becomes text through toString, so later only the letters it
            // contains matter.
            mPosition = representation[TemplateActorKey_Position]!!.toString()
        } else {
            mPosition = TemplateActor_DefaultPosition
        }
    }

    override fun representation(): NSDictionary {
        val representation = super.representation()
        representation.put(TemplateActorKey_Position, mPosition)

        return representation
    }

    /**
     * Example: aspectRatio 0.5 gives r = 2 and xz = 0.5, so "L" moves x to 1.0, "R" moves it to
     * 0.0, and width becomes 2. aspectRatio 2 gives r = 0.5, yz = 0.25 and yz / r = 0.5, so "B"
     * puts y at 0.0, "T" puts it at 1.0, and width stays 1.
     */
    fun updateActionFrame(aspectRatio: Float) {
        if (mPosition == null) {
            return
        }

        // Starts centred; an r of exactly 1, or a code without L, R, B or T such as "CC", leaves
        // it there.
        val position = CGPoint.CGPointMake(.5f, .5f)
        val r = 1f / aspectRatio
        if (r > 1f) { // 가로가 긴형태
            val xz = (r - 1f) / 2f
            if (mPosition!!.contains("L")) {
                position.x += xz
            } else if (mPosition!!.contains("R")) {
                position.x -= xz
            }
        }
        if (r < 1f) { // 세로가 긴 형태
            val yz = (1f - r) / 2f
            if (mPosition!!.contains("B")) {
                position.y -= yz / r
            } else if (mPosition!!.contains("T")) {
                position.y += yz / r
            }
        }

        // The first action frame must be an ActionFrameOverlay, otherwise this cast throws.
        val actionFrame = firstActionFrame() as ActionFrameOverlay
        actionFrame.mTransform.mPosition = position
        actionFrame.mTransform.mWidth = maxOf(1f, r)
    }

    // =========================================================================
    // @name DecoData Override
    // =========================================================================

    // Copy
    override fun copy(): DecoData {
        val deco = TemplateActorData(representation())
        // layerID is set by hand after the dictionary round trip.
        deco.layerID = layerID
        return deco
    }

    // 겹칠 수 있는 데코
    override fun allowOverlap(): Boolean {
        return true;
    }

    override fun isEditable(): Boolean {
        return false
    }

    // Deco Type
    override fun type(): String {
        return "template"
    }
}
