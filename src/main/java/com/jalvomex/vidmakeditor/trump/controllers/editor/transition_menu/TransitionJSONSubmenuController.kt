/*
 * A submenu controller that lets the user pick a transition from a pack and set its duration. It
 * reports each choice to a Delegate and never edits the transition itself. It is built with the
 * pack, the current transition, a copy of the maximum duration and the delegate. onViewBound shows
 * a horizontal item list only when the pack holds more than one transition, and it wires the
 * ruler's final value to didChangeDuration. onAttach calls update(). updateState refreshes the
 * list, scrolls to the current type and sets the ruler's range from TransitionManager's info,
 * capped by the maximum duration.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2
import com.syletia.vimomodule.clip.transition.VisualClipTransition
import com.syletia.vimomodule.resourceManager.TransitionInfo
import com.syletia.vimomodule.resourceManager.TransitionManager
import com.syletia.vimomodule.resourceManager.TransitionPack
import com.syletia.vimoutil.time.CMTime

class TransitionJSONSubmenuController : TimedControllerBase, TransitionSubmenuInterface {

    @BindView(R.id.rv_trans_items)
    protected lateinit var rvItems: RecyclerView
    @BindView(R.id.ruler_duration)
    protected lateinit var rulerDuration: RulerView

    /**
     * These three are set only by the four-argument constructor; after the no-arg or Bundle
     * constructor they stay null, and the !! uses in onViewBound and updateState then throw.
     */
    private var curTransition: VisualClipTransition? = null
    private var curPack: TransitionPack? = null
    private var maxDuration: CMTime? = null
    /**
     * Stays null when the pack has one transition or none, so every rvAdapter?. call then does
     * nothing.
     */
    private var rvAdapter: RecyclerView.Adapter<TransJSONItemViewHolder>? = null

    /**
     * Durations are float seconds, the same unit the ruler range and CMTime.seconds use in
     * updateState.
     */
    interface Delegate {
        fun didSelectTransition(type: String, duration: Float)

        fun didChangeDuration(duration: Float)
        fun isChangingDuration(duration: Float)
    }

    private var delegate: Delegate? = null

    @Suppress("unused")
    constructor(): super()

    @Suppress("unused")
    constructor(bundle: Bundle): super(bundle)

    constructor(pack: TransitionPack, transition: VisualClipTransition, maxDuration: CMTime, delegate: Delegate) {
        curPack = pack
        curTransition = transition
        this.maxDuration = maxDuration.copy()
        this.delegate = delegate
        return
    }

    override fun onViewBound(v: View) {
        super.onViewBound(v)

        // With a single transition there is nothing to choose, so no adapter is built; updateState
        // reads this visibility to know whether the list exists.
        if (curPack!!.transitionList.size > 1) {
            this.rvItems.visibility = View.VISIBLE
            configureRecyclerView()
        }
        else {
            this.rvItems.visibility = View.GONE
        }

        // Only the final ruler value is forwarded; the will/is-changing callbacks are empty, so
        // isChangingDuration is never called from here.
        this.rulerDuration.setDelegate(object: RulerView.Delegate {
            override fun Ruler_willChangeValue(ruler: RulerView, newValue: Float) {

            }

            override fun Ruler_isChangingValue(ruler: RulerView, newValue: Float) {

            }
            override fun Ruler_didChangeValue(ruler: RulerView, newValue: Float) {
                this@TransitionJSONSubmenuController.delegate?.didChangeDuration(newValue)
            }
        })

        return
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        update()
        return
    }

    override fun updateState() {
        // Skips all work once the view is gone, because the bound views below would no longer be
        // valid.
        if (isViewDestroyed) {
            return
        }

        super.updateState()

        if (this.rvItems.visibility == View.VISIBLE) {
            rvAdapter?.notifyDataSetChanged()

            val pack = curPack!!
            // indexOfItem gives -1 when the current type is not in the pack, and then no scroll
            // happens.
            val index = pack.indexOfItem(curTransition!!.mType)

            if (index >= 0) {
                rvItems.smoothScrollToPosition(index)
            }
        }

        val trInfo = TransitionManager.getTransitionInfoByName(curTransition!!.mType)

        val maxDur = maxDuration!!.seconds
        // Example: with a maximum of 0.5 s and a minDuration of 0.3 s, the ruler is enabled; with
        // a maximum of 0.2 s, it is disabled and keeps its previous range.
        val canSetDur = maxDur > trInfo!!.minDuration
        this.rulerDuration.isEnabled = canSetDur

        if (canSetDur) {
            // Example: if maxDuration is 1.5 s and the info gives a default of 2 s and a maximum
            // of 3 s, both the default and the top of the range become 1.5 s, with steps of 0.1 s.
            val defaultValue = Math.min(maxDuration!!.seconds, trInfo.defaultDuration)
            val maxValue = Math.min(maxDuration!!.seconds, trInfo.maxDuration)
            this.rulerDuration.beginUpdate()
            this.rulerDuration.setValueRange(trInfo.minDuration, maxValue, defaultValue, 0.1f)
            // The range is set before the current value, so the value is applied against the new
            // bounds within one begin/commit pair.
            this.rulerDuration.currentValue = curTransition!!.mDuration.seconds
            this.rulerDuration.commitUpdate()
        }
        return
    }

    /**
     * Only stores the transition; the list highlight and the ruler show it on the next
     * updateState.
     */
    override fun setTransitionObject(transition: VisualClipTransition) { //override TransitionSubmenuInterface
        curTransition = transition
        return
    }

    fun configureRecyclerView() {
        rvAdapter = object: RecyclerView.Adapter<TransJSONItemViewHolder>() {
            override fun getItemCount(): Int {
                return curPack!!.transitionList.size
            }

            // Item ids are simply the positions.
            override fun getItemId(order: Int): Long {
                return order.toLong()
            }

            override fun onBindViewHolder(holderJSON: TransJSONItemViewHolder, order: Int) {
                val itemObject = curPack!!.transitionList[order]
                val transInfo = itemObject as TransitionInfo
                // The highlighted row is the one whose name matches the current transition's type,
                // so the selection follows curTransition.
                val isSelected = transInfo.name == curTransition!!.mType
                holderJSON.setTransInfo(transInfo, isSelected)
                return
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransJSONItemViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.transition_json_item, parent, false)
                return TransJSONItemViewHolder(view)
            }

        }

        rvItems.layoutManager = LinearLayoutManager(this.applicationContext, RecyclerView.HORIZONTAL, false)
        rvItems.adapter = rvAdapter
        return
    }

    inner class TransJSONItemViewHolder : RecyclerView.ViewHolder {
        protected var transInfo2: TransitionInfo? = null

        @BindView(R.id.btn_item)
        var button: DRImageTextButton2? = null

        constructor(itemView: View) : super(itemView) {
            ButterKnife.bind(this, itemView)
            return
        }

        @OnClick(R.id.btn_item)
        protected fun onBtnClickItem() {
            // The tap is ignored while the controller's interaction lock refuses it.
            if (!this@TransitionJSONSubmenuController.lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
                return
            }

            // Rebinds the previously selected row and the tapped row; curTransition is not changed
            // here, so the highlight moves only after a new transition arrives through
            // setTransitionObject.
            this@TransitionJSONSubmenuController.rvAdapter?.notifyItemChanged(curPack!!.indexOfItem(curTransition!!.mType))
            this@TransitionJSONSubmenuController.rvAdapter?.notifyItemChanged(curPack!!.indexOfItem(transInfo2!!.name))

            if (transInfo2 != null) {
                // A new selection starts at the item's default duration, not at the ruler's
                // current value.
                delegate?.didSelectTransition(transInfo2!!.name, transInfo2!!.defaultDuration)
            }
            return

        }

        /**
         * Called from onBindViewHolder; the stored info is what the click handler reports.
         */
        fun setTransInfo(transInfo: TransitionInfo, selected: Boolean) {
            transInfo2 = transInfo
            button!!.setImageResource(transInfo.iconResID)
            button!!.setBgImageResource(R.drawable.icon_transition_bg_box)
            button!!.setTitle(transInfo.displayName)
            button!!.showOverlayImage(false)
            button!!.setFocus(selected)
            return
        }
    }

    override fun layoutResID(): Int {
        return R.layout.controller_transition_submenu_json
    }

}
