/*
 * Shows the transitions of one TransitionPack as a horizontal list and reports a tapped
 * transition, with its default duration, to a Delegate. Each row plays a looping SWF preview. The
 * adapter built in configureRecyclerView binds each row through configure and marks the row whose
 * name matches curTransition's mType. A row's preview starts when it attaches to the window and is
 * destroyed on detach, on recycle or when the view is destroyed. updateState rebinds every row and
 * scrolls to the current transition. curPack is set only by the three-argument constructor, and
 * binding, updating and tapping all dereference it with !!.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.jalvomex.swfinterface.SWFController
import com.jalvomex.swfinterface.SWFView
import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase
import com.syletia.vimomodule.clip.transition.VisualClipTransition
import com.syletia.vimomodule.resourceManager.AssetCacheManager
import com.syletia.vimomodule.resourceManager.AssetCommonAccess
import com.syletia.vimomodule.resourceManager.TransitionInfo
import com.syletia.vimomodule.resourceManager.TransitionManager
import com.syletia.vimomodule.resourceManager.TransitionPack

class TransitionSWFSubmenuController : TimedControllerBase, TransitionSubmenuInterface {
    private var curTransition: VisualClipTransition? = null
    private var curPack: TransitionPack? = null
    /**
     * Gates preview playback in onShow; while it is false, rows still bind and highlight but no
     * SWFController is built.
     */
    private var playSWF = true
    private var delegate: Delegate? = null

    @BindView(R.id.rv_trans_items)
    protected lateinit var rvItems: RecyclerView
    /**
     * Created in configureRecyclerView from onViewBound; the null checks elsewhere cover calls
     * made before that.
     */
    private var rvAdapter: RecyclerView.Adapter<TransSWFItemViewHolder>? = null


    interface Delegate {
        fun didSelectTransition(type: String, duration: Float)
    }

    /**
     * Inner, so it can reach the controller's adapter, pack, current transition, delegate and
     * playSWF flag. Its swfControl exists only between onShow and the next onHide, reset or
     * configure.
     */
    protected inner class TransSWFItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.swf_view)
        lateinit var mSwfView: SWFView

        @BindView(R.id.focus_view)
        lateinit var mFocusView: FrameLayout
        var swfControl: SWFController? = null
        /**
         * The transition this row is bound to; configure sets it and reset clears it.
         */
        protected var transInfo2: TransitionInfo? = null

        @OnClick(R.id.button)
        protected fun onBtnClickItem() {
            // A tap is dropped when lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION) returns false.
            if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) return
            // Rebinds the row of the current transition and then this row, so configure recomputes
            // both focus frames; for a pack [a, b, c] with current b and a tap on c, rows 1 and 2
            // rebind.
            if (rvAdapter != null) {
                rvAdapter!!.notifyItemChanged(curPack!!.indexOfItem(curTransition!!.mType))
            }
            if (rvAdapter != null) {
                rvAdapter!!.notifyItemChanged(curPack!!.indexOfItem(transInfo2!!.name))
            }
            // The controller's own curTransition is not changed here, so the new highlight appears
            // only after setTransitionObject swaps it and a rebind follows.
            if (transInfo2 != null && delegate != null) {
                delegate!!.didSelectTransition(
                    transInfo2!!.name, transInfo2!!.defaultDuration
                )
            }
        }

        init {
            // Fills mSwfView and mFocusView before any configure call reads mFocusView.
            ButterKnife.bind(this, itemView)
        }

        /**
         * A second call does nothing more, since swfControl is already null after the first.
         */
        fun reset() {
            if (swfControl != null) {
                swfControl!!.destroy()
            }
            swfControl = null
            transInfo2 = null
        }

        fun configure(transInfo: TransitionInfo, selected: Boolean) {
            // Clearing first means a rebound holder never keeps the previous transition's
            // controller running.
            reset()
            this.transInfo2 = transInfo
            mFocusView.visibility = if (selected) View.VISIBLE else View.GONE
        }

        fun onShow() {
            if (playSWF) {
                prepareSWFController()
                // prepareSWFController returns without building a controller when no transition is
                // bound, hence this check before start.
                if (swfControl != null) {
                    swfControl!!.start()
                }
            }
        }

        /**
         * Unlike reset, this keeps transInfo2, so a row that detaches and reattaches without
         * rebinding rebuilds its preview in onShow.
         */
        fun onHide() {
            if (swfControl != null) {
                swfControl!!.destroy()
            }
            swfControl = null
        }

        private fun prepareSWFController() {
            if (transInfo2 == null) return
            // The path comes from the transition name through TransitionManager's SWF asset info,
            // and the movie is loaded from AssetCacheManager by that path.
            val swfFile: String =
                AssetCommonAccess.getFilePath(TransitionManager.getSWFAssetInfo(
                    transInfo2!!.name
                ))
            val swfTargetFileMovie =
                AssetCacheManager.getMovieForAssetPath(swfFile)
            // The controller loops with a repeat delay of 200 and draws into this row's mSwfView.
            swfControl = SWFController.build(swfTargetFileMovie, null)
                .withRepeat(true)
                .withRepeatDelay(200)
                .withTargetView(mSwfView)
            swfControl!!.testName = swfFile
        }
    }

    constructor() : super()
    constructor(bundle: Bundle) : super(bundle)
    /**
     * This constructor sets the pack, the transition and the delegate; the other two constructors
     * leave all three null.
     */
    constructor(
        pack: TransitionPack,
        transition: VisualClipTransition,
        delegate: Delegate
    ) : super() {
        curPack = pack
        curTransition = transition
        this.delegate = delegate
    }


    override fun layoutResID(): Int {
        return R.layout.controller_transition_submenu_swf
    }


    /**
     * The adapter is installed as soon as the view is bound, before onAttach calls update().
     */
    override fun onViewBound(view: View?) {
        super.onViewBound(view)
        configureRecyclerView()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        update()
    }

    /**
     * Resets every row still attached to the list so its SWF controller is destroyed before the
     * view goes away. Rows already detached were cleared by onHide or onViewRecycled.
     */
    override fun onDestroyView(view: View) {
        var i = 0
        val total = rvItems.childCount
        while (i < total) {
            val child = rvItems.getChildAt(i)
            val vh = rvItems.getChildViewHolder(child)
            if (vh != null) {
                // as? skips any child whose holder is of another type.
                val itemVH = vh as? TransSWFItemViewHolder
                itemVH?.reset()
            }
            i++
        }
        super.onDestroyView(view)
    }

    override fun updateState() {
        // Returns before touching rvItems once the view is destroyed.
        if (isViewDestroyed) return
        super.updateState()
        if (rvAdapter != null) {
            rvAdapter!!.notifyDataSetChanged()
        }
        val idx = curPack!!.indexOfItem(
            curTransition!!.mType
        )
        // A negative index skips the scroll.
        if (idx >= 0) rvItems.smoothScrollToPosition(idx)
    }

    override fun setTransitionObject(transition: VisualClipTransition) {
        // Only stores the transition; the highlight changes on the next bind, such as the one
        // caused by notifyDataSetChanged in updateState.
        curTransition = transition
    }

    fun configureRecyclerView() {
        rvAdapter = object : RecyclerView.Adapter<TransSWFItemViewHolder>() {
            public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransSWFItemViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.transition_graphic_item, parent, false)
                val vh = TransSWFItemViewHolder(itemView)
                return vh
            }

            public override fun onBindViewHolder(holder: TransSWFItemViewHolder, position: Int) {
                // Rows follow the order of curPack.transitionList; a row is selected when its name
                // equals curTransition's mType.
                val transInfo = curPack!!.transitionList[position]
                holder.configure(transInfo, transInfo.name == curTransition!!.mType)
            }

            override fun onViewRecycled(holder: TransSWFItemViewHolder) {
                // Clears the controller and the bound transition before the holder is reused for
                // another position.
                holder.reset()
                super.onViewRecycled(holder)
            }

            override fun onViewAttachedToWindow(holder: TransSWFItemViewHolder) {
                super.onViewAttachedToWindow(holder)
                // Previews run only while a row is attached to the window, so rows that are
                // off-screen hold no controller.
                holder.onShow()
            }

            override fun onViewDetachedFromWindow(holder: TransSWFItemViewHolder) {
                super.onViewDetachedFromWindow(holder)
                holder.onHide()
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            public override fun getItemCount(): Int {
                return curPack!!.transitionList.size
            }
        }
        // Items scroll horizontally, in pack order and not reversed.
        val layoutManager =
            LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false)
        rvItems.layoutManager = layoutManager
        rvItems.adapter = rvAdapter
    }
}
