/*
 * Edits one clip's background as a solid color, gradient, pattern or blur. Each edit goes out as a
 * new BGInfo through Delegate.BGOption_didChange, and the clip is not changed here. updateState
 * then reads clip.mBgInfo back to pick which bottom menu to show and whether the done button or
 * the lock overlay appears, so what is displayed depends on the delegate having applied the
 * change. The constructor that takes a clip keeps a copy of the starting background, which cancel
 * and back send to restore it. The "show more" button pushes a picker or selection controller on
 * the same router, and their delegates feed back into applyNewColorItem.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.OnClick

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase
import com.jalvomex.vidmakeditor.trump.controllers.editor.common.ColorItemSelectionController
import com.jalvomex.vidmakeditor.trump.controllers.editor.common.ColorPickerController
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct
import com.jalvomex.vidmakeditor.trump.manager.ColorHistoryManager
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2
import com.jalvomex.vidmakeditor.trump.utils.ui.UIColorItemListView
import com.syletia.vimomodule.base_definitions.CommonEffectDefs
import com.syletia.vimomodule.clip.VisualClip
import com.syletia.vimomodule.resourceManager.ColorManager2
import com.syletia.vimomodule.utils.BGInfo
import com.syletia.vimomodule.utils.BlurInfo
import com.syletia.vimomodule.utils.ColorInfo

class ClipBGSubmenuController : TimedControllerBase, IClipSubmenuController {
    /**
     * Cleared in onDestroy. bgOption, configureUI and saveLastColor dereference it with !!, so it
     * must be set, by the constructor or setVisualClip, before the view is bound or any button is
     * handled.
     */
    protected var clip: VisualClip? = null
    protected var delegate: Delegate? = null

    @BindView(R.id.btn_done)
    protected lateinit var btnDone: Button
    @BindView(R.id.container_lock_menu)
    protected lateinit var lockContainer: FrameLayout

    @BindView(R.id.view_top_space)
    lateinit var viewTopSpace: ViewGroup
    @BindView(R.id.btn_color)
    lateinit var btnColor: DRImageTextButton2
    @BindView(R.id.btn_gradient)
    lateinit var btnGradient: DRImageTextButton2
    @BindView(R.id.btn_pattern)
    lateinit var btnPattern: DRImageTextButton2
    @BindView(R.id.btn_blur)
    lateinit var btnBlur: DRImageTextButton2
    @BindView(R.id.btn_apply_all)
    lateinit var btnApplyAll: ViewGroup

    @BindView(R.id.container_color_list)
    lateinit var containerItemListMenu: ViewGroup
    @BindView(R.id.view_color_item_list)
    lateinit var viewColorItemList: UIColorItemListView

    @BindView(R.id.container_blur)
    lateinit var containerBlurMenu: ViewGroup
    @BindView(R.id.ruler_blur_strength)
    lateinit var rulerBlurStrength: RulerView

    /**
     * Holds one of the MENU_ constants and is written only by updateBottomMenu. onBtnShowMore
     * reads it, and only MENU_COLOR, MENU_GRADIENT and MENU_PATTERN push anything.
     */
    protected var currentMenu: Int = 0
    /**
     * Height applied to viewTopSpace's layout params in onViewBound.
     */
    protected var topSpace: Int = 0

    /**
     * Set only by the constructor that takes a clip, from the clip's background before any edit
     * here. onBtnCancel sends a copy of it, so the snapshot itself stays as it was and cancel can
     * send it again.
     */
    protected var bgOptionBackup: BGInfo? = null

    /**
     * Holds the four mode buttons so updateBottomMenu can clear focus on all of them before
     * focusing one.
     */
    protected var btnList: MutableList<DRImageTextButton2> = ArrayList(4)

    constructor(args: Bundle) : super(args)

    constructor(topSpace: Int, clip: VisualClip, delegate: Delegate) : super() {
        this.clip = clip
        this.delegate = delegate
        this.topSpace = topSpace
        this.currentMenu = MENU_NONE
        // Taken before the view exists, so it records the background as it was when this menu
        // opened.
        this.bgOptionBackup = clip.mBgInfo.copy()
    }

    override fun layoutResID(): Int  = R.layout.controller_clip_submenu_bg_option

    override fun onViewBound(v: View) {
        super.onViewBound(v)
        // The spacer's height comes from the caller, and its width fills the parent.
        viewTopSpace.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topSpace)
        btnList.add(btnColor)
        btnList.add(btnGradient)
        btnList.add(btnPattern)
        // Cleared again in onDestroyView, so a view that is bound again does not add the buttons
        // twice.
        btnList.add(btnBlur)

        configureUI()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        update()
    }

    override fun onDestroyView(view: View) {
        // Released here alongside the list clear, so nothing still refers to the old view once it
        // is gone.
        rulerBlurStrength.destroy()
        btnList.clear()

        super.onDestroyView(view)
    }

    override fun onDestroy() {
        // After this, any code path that reaches clip!! throws.
        clip = null
        super.onDestroy()
    }

    private fun configureUI() {
        val clip = clip!!
        // For a blank clip, blur cannot be chosen and apply-all is hidden. Otherwise both are
        // available.
        if (clip.isBlank) {
            btnBlur.setEnabled(false)
            btnApplyAll.visibility = View.GONE
        } else {
            btnBlur.setEnabled(true)
            btnApplyAll.visibility = View.VISIBLE
        }

        viewColorItemList.setDelegate(object : UIColorItemListView.Delegate {
            // A pick from the inline list is applied at once, with no confirmation step.
            override fun onSelectColor(picker: UIColorItemListView, color: ColorInfo) { applyNewColorItem(color) }
        })

        // The ruler works in normalized sigma. Min, max and default are mapped through
        // blurNormSigma, and applyNewBlur maps the value back with blurDenormSigma.
        val minNormSigma = CommonEffectDefs.blurNormSigma(CommonEffectDefs.BLUR_MIN_SIGMA)
        val maxNormSigma = CommonEffectDefs.blurNormSigma(CommonEffectDefs.BLUR_MAX_SIGMA)
        val defaultNormSigma = CommonEffectDefs.blurNormSigma(CommonEffectDefs.BLUR_DEF_SIGMA)
        rulerBlurStrength.setValueRange(minNormSigma, maxNormSigma, defaultNormSigma, 1f)
        rulerBlurStrength.setDelegate(object : RulerView.Delegate {
            override fun Ruler_willChangeValue(ruler: RulerView?, value: Float) {}
            override fun Ruler_isChangingValue(ruler: RulerView?, value: Float) {}
            // The will-change and is-changing callbacks are empty, so a blur is sent only when the
            // ruler reports its final value, not on every step of a drag.
            override fun Ruler_didChangeValue(ruler: RulerView?, value: Float) { applyNewBlur(value) }
        })
    }

    override fun handleBack(): Boolean {
        // If the base class does not consume back, back acts exactly like cancel: it restores the
        // backup and finishes. Either way it returns true.
        if (super.handleBack()) return true

        onBtnCancel()
        return true
    }

    //===----------------------------------------------------------------------===//
    //MARK: - Event Callbacks
    //===----------------------------------------------------------------------===//
    @OnClick(R.id.btn_done)
    protected fun onBtnDone() {
        // Records the current fill in the color history before finishing. For a blur background
        // nothing is recorded.
        saveLastColor()

        delegate?.BGOption_onFinish(this)
    }

    @OnClick(R.id.container_lock_menu)
    protected fun onBtnLock() {
        // When the selection needs a purchase, the delegate is first asked to show the purchase
        // message. In both cases the fill is saved and finish is sent.
        if (!isAvailable) {
            delegate?.BGOption_showIAPMessage(this)
        }

        saveLastColor()

        delegate?.BGOption_onFinish(this)
    }

    @OnClick(R.id.btn_cancel)
    protected fun onBtnCancel() {
        // Sends a copy, so the delegate never holds the backup object itself.
        delegate?.BGOption_didChange(this, bgOptionBackup!!.copy())
        delegate?.BGOption_onFinish(this)
    }

    @OnClick(R.id.btn_apply_all)
    fun onBtnApplyAll() {
        // Sends a copy of the clip's current background for the delegate to apply to all clips.
        delegate?.BGOption_applyAll(this, bgOption().copy())
    }

    @OnClick(R.id.btn_color)
    fun onBtnColor() {
        // Switches to the default solid color only if the background is not already a solid color,
        // so tapping again keeps the chosen color. The same pattern is used for gradient and
        // pattern.
        if (!bgOption().isFill || !bgOption().fillInfo!!.isARGB()) {
            applyNewColorItem(BGInfo.DEFAULT_FILL_COLOR.copy())
        }
        updateState()
    }

    @OnClick(R.id.btn_gradient)
    fun onBtnGradient() {
        if (!bgOption().isFill || !bgOption().fillInfo!!.isGradient()) {
            applyNewColorItem(BGInfo.DEFAULT_FILL_GRADIENT.copy())
        }
        updateState()
    }

    @OnClick(R.id.btn_pattern)
    fun onBtnPattern() {
        if (!bgOption().isFill || !bgOption().fillInfo!!.isPattern()) {
            applyNewColorItem(BGInfo.DEFAULT_FILL_PATTERN.copy())
        }
        updateState()
    }

    @OnClick(R.id.btn_blur)
    fun onBtnBlur() {
        // Entering blur mode from a fill starts at the default strength. If a blur is already set,
        // it keeps its sigma.
        if (!bgOption().isBlur) {
           onBtnBlurReset()
        }
        updateState()
    }

    @OnClick(R.id.btn_reset)
    fun onBtnBlurReset() {
        // Sends the default blur and moves the ruler to match, so the control and the clip agree.
        val normSigma = CommonEffectDefs.blurNormSigma(CommonEffectDefs.BLUR_DEF_SIGMA)
        applyNewBlur(normSigma)
        rulerBlurStrength.setCurrentValue(normSigma)
    }

    @OnClick(R.id.btn_show_more)
    fun onBtnShowMore() {
        // In blur mode or MENU_NONE, this button does nothing.
        when (currentMenu) {
            MENU_COLOR -> {
                // Live changes from the picker come back through colorPickerDelegate.
                val c = ColorPickerController(0, ColorInfo.BLACK(),
                        ColorInfo.BLACK(), false, colorPickerDelegate)
                router.pushController(RouterTransaction.with(c)
                        .pushChangeHandler(SimpleSwapChangeHandler(false)))
            }
            MENU_GRADIENT -> {
                // Offers every gradient item from ColorManager2, not only the history list shown
                // inline.
                val c = ColorItemSelectionController(ColorManager2.gradientItemsAll, selectionDelegate)
                router.pushController(RouterTransaction.with(c)
                        .pushChangeHandler(SimpleSwapChangeHandler(false)))
            }
            MENU_PATTERN -> {
                val c = ColorItemSelectionController(ColorManager2.patternItemsAll, selectionDelegate)
                router.pushController(RouterTransaction.with(c)
                        .pushChangeHandler(SimpleSwapChangeHandler(false)))
            }
        }
    }

    //===----------------------------------------------------------------------===//
    //MARK: - IClipSubmenuController Protocol
    //===----------------------------------------------------------------------===//
    override fun setVisualClip(clip: VisualClip) {
        this.clip = clip
    }

    override fun getVisualClip(): VisualClip? {
        return clip
    }

    override fun updateState() {
        // Views are touched only while they exist, because updates can arrive after the view is
        // destroyed.
        if (!isViewDestroyed) {
            super.updateState()

            // Blur is checked first. A non-blur background is assumed to have fillInfo, and a fill
            // that is neither gradient nor pattern falls through to MENU_COLOR.
            val bgOption = bgOption()
            if (bgOption.isBlur) {
                updateBottomMenu(MENU_BLUR)
            } else if (bgOption.fillInfo!!.isGradient()) {
                updateBottomMenu(MENU_GRADIENT)
            } else if (bgOption.fillInfo!!.isPattern()) {
                updateBottomMenu(MENU_PATTERN)
            } else {
                updateBottomMenu(MENU_COLOR)
            }

            // A locked selection hides done and shows the lock overlay, whose click goes to
            // onBtnLock.
            if (isAvailable) {
                lockContainer.visibility = View.GONE
                btnDone.visibility = View.VISIBLE
            } else {
                lockContainer.visibility = View.VISIBLE
                btnDone.visibility = View.GONE
            }
        }
    }

    /**
     * Blur always counts as "Paid" and a solid color as "Free". Gradient and pattern use their
     * catalog item's supportType. Example: a pattern whose item is "Paid" while the product is
     * unavailable gives false, and the lock is shown. Any type other than "Paid" counts as
     * available.
     */
    private val isAvailable: Boolean
        get() {
            val bgOption = bgOption()
            val type: String
            if (bgOption.isBlur) {
                type = "Paid"
            } else {
                val fillInfo = bgOption.fillInfo!!
                if (fillInfo.isGradient()) {
                    val gradientItem = ColorManager2.getGradientItemWithName(fillInfo.gradientInfo!!.identifier)
                    type = gradientItem!!.supportType
                } else if (fillInfo.isPattern()) {
                    val patternItem = ColorManager2.getPatternItemWithName(fillInfo.patternName)
                    type = patternItem!!.supportType
                } else {
                    type = "Free"
                }
            }
            return type != "Paid" || IAPProduct.shared().isProductAvailable("com.jalvomex.vidmakeditor.trump.allfeatures")
        }

    /**
     * Read live each time, so it reflects whatever the delegate last applied to the clip.
     */
    private fun bgOption(): BGInfo = clip!!.mBgInfo

    internal fun applyNewColorItem(color: ColorInfo) {
        // Wraps the color in a new fill background and leaves the clip unchanged here.
        delegate?.BGOption_didChange(this, BGInfo(color))
    }

    private fun applyNewBlur(normSigma: Float) {
        // Converts normalized sigma to real sigma, then derives the blur radius from that sigma,
        // so the two always match.
        val blurInfo = BlurInfo()
        blurInfo.sigma = CommonEffectDefs.blurDenormSigma(normSigma)
        blurInfo.radius = CommonEffectDefs.blurSigmaToRadius(blurInfo.sigma)
        delegate?.BGOption_didChange(this, BGInfo(blurInfo))
    }

    private fun updateBottomMenu(menuCode: Int) {
        currentMenu = menuCode

        for (btn in btnList) {
            btn.setFocus(false)
        }

        // Both panels are hidden first so that exactly one is visible afterwards.
        containerBlurMenu.visibility = View.INVISIBLE
        containerItemListMenu.visibility = View.INVISIBLE

        if (currentMenu == MENU_COLOR) {
            btnColor.setFocus(true)
            containerItemListMenu.visibility = View.VISIBLE
            // Each fill mode sets the list's default entry and a data source that reads its own
            // ColorHistoryManager list.
            viewColorItemList.setDefaultColor(BGInfo.DEFAULT_FILL_COLOR.copy())

            viewColorItemList.setDataSource(object : UIColorItemListView.DataSource {
                override fun onLoadItemList(picker: UIColorItemListView): MutableList<ColorInfo> = ColorHistoryManager.getColorList() })
        } else if (currentMenu == MENU_GRADIENT) {
            btnGradient.setFocus(true)
            containerItemListMenu.visibility = View.VISIBLE
            viewColorItemList.setDefaultColor(BGInfo.DEFAULT_FILL_GRADIENT.copy())

            viewColorItemList.setDataSource(object : UIColorItemListView.DataSource {
                override fun onLoadItemList(picker: UIColorItemListView): MutableList<ColorInfo> = ColorHistoryManager.getGradientList() })
        } else if (currentMenu == MENU_PATTERN) {
            btnPattern.setFocus(true)
            containerItemListMenu.visibility = View.VISIBLE
            viewColorItemList.setDefaultColor(BGInfo.DEFAULT_FILL_PATTERN.copy())

            viewColorItemList.setDataSource(object : UIColorItemListView.DataSource {
                override fun onLoadItemList(picker: UIColorItemListView): MutableList<ColorInfo> = ColorHistoryManager.getPatternList() })
        } else if (currentMenu == MENU_BLUR) {
            btnBlur.setFocus(true)
            containerBlurMenu.visibility = View.VISIBLE

            // A non-blur background puts the ruler at the default sigma. Otherwise it shows the
            // clip's current sigma.
            var blurSigma = CommonEffectDefs.BLUR_DEF_SIGMA
            if (bgOption().isBlur) {
                blurSigma = bgOption().blurInfo!!.sigma
            }
            rulerBlurStrength.setCurrentValue(CommonEffectDefs.blurNormSigma(blurSigma))
        } else {
            // For MENU_NONE or any unknown code, the color button is focused and the list is
            // shown, but its default and data source are left as they were.
            btnColor.setFocus(true)
            containerItemListMenu.visibility = View.VISIBLE
        }
    }

    //==============================================================
    //region help function
    //==============================================================
    internal fun saveLastColor() {
        val clip = clip!!
        // Blur backgrounds are skipped, so only fills go into the history.
        if (!clip.mBgInfo.isFill) return

        val fillInfo = clip.mBgInfo.fillInfo!!
        ColorHistoryManager.addColorItem(fillInfo)
    }
    //endregion

    interface Delegate {
        /**
         * Carries the proposed background, and the controller expects the clip's mBgInfo to
         * reflect it afterwards.
         */
        fun BGOption_didChange(controller: ClipBGSubmenuController, bgOption: BGInfo)
        fun BGOption_onFinish(controller: ClipBGSubmenuController)
        fun BGOption_applyAll(controller: ClipBGSubmenuController, bgOption: BGInfo)
        fun BGOption_showIAPMessage(controller: ClipBGSubmenuController)
    }

    companion object {
        /**
         * Kept distinct so currentMenu can tell "no menu yet" apart from each mode.
         */
        const val MENU_NONE = -1
        const val MENU_COLOR = 0
        const val MENU_PATTERN = 1
        const val MENU_GRADIENT = 2
        const val MENU_BLUR = 3
    }

    //==============================================================
    //region color picker controller
    //==============================================================
    private val colorPickerDelegate = object : ColorPickerController.ColorDelegate {
        // Assumes the picker never reports a null color here.
        override fun onColorChanged(controller: ColorPickerController, color: ColorInfo?) { applyNewColorItem(color!!) }
        override fun onColorChanging(controller: ColorPickerController, color: ColorInfo?) {}
        override fun onDone(controller: ColorPickerController, color: ColorInfo?) {
            if (color != null) {
                ColorHistoryManager.addColorItem(color)
                viewColorItemList.update()
            }
            router.popCurrentController()
        }
        override fun onCancel(controller: ColorPickerController) { router.popCurrentController() }
    }
    //endregion

    //==============================================================
    //region color item selection controller
    //==============================================================
    private val selectionDelegate = object : ColorItemSelectionController.Delegate {
        override fun onComplete(controller: ColorItemSelectionController) {
            saveLastColor()
            viewColorItemList.update()
            router.popCurrentController()
        }
        override fun onCancel(controller: ColorItemSelectionController) {
            router.popCurrentController()
        }
        override fun onSelect(controller: ColorItemSelectionController, colorItem: ColorInfo) {
            applyNewColorItem(colorItem)
        }
        override fun onPurchase(controller: ColorItemSelectionController) {
        }
    }
    //endregion
}
