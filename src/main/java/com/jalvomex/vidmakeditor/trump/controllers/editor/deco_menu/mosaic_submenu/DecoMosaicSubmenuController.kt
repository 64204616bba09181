/*
 * Shows a mosaic settings submenu whose blur/pixel type buttons and oval/rect shape buttons send
 * integer codes to a Delegate, while Done and Back end it through onFinish with complete set to
 * true or false. The controller never writes to FxMosaicData; updateState reads mosaicType and
 * mosaicShape from it to focus the matching buttons, so focus changes only once that data changes
 * and a refresh runs.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.mosaic_submenu

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.OnClick

import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData

class DecoMosaicSubmenuController : TimedControllerBase {
    interface Delegate {
        fun onFinish(controller: DecoMosaicSubmenuController, complete: Boolean)

        fun onChangeMosaicType(controller: DecoMosaicSubmenuController, type: Int)
        fun onChangeMosaicShape(controller: DecoMosaicSubmenuController, shape: Int)
    }

    /**
     * Only this constructor sets the delegate, data and spacer height; the Bundle constructor
     * leaves them null and 0, so taps do nothing and no focus is set.
     */
    constructor(topSpace: Int, decoData: FxMosaicData, delegate: Delegate) {
        this.topSpace = topSpace
        this.fxMosaicData = decoData
        this.mDelegate = delegate
    }

    constructor(args: Bundle) : super(args)

    override fun layoutResID(): Int = R.layout.controller_deco_submenu_mosaic_settings

    private var mDelegate: Delegate? = null
    private var topSpace = 0
    private var fxMosaicData: FxMosaicData? = null

    @BindView(R.id.view_top_space) lateinit var mViewTopSpace: View
    @BindView(R.id.btn_type_blur) lateinit var mBtnTypeBlur: DRImageTextButton2
    @BindView(R.id.btn_type_pixel) lateinit var mBtnTypePixel: DRImageTextButton2
    @BindView(R.id.btn_shape_oval) lateinit var mBtnShapeOval: DRImageTextButton2
    @BindView(R.id.btn_shape_rect) lateinit var mBtnShapeRect: DRImageTextButton2

    override fun onViewBound(view: View) {
        super.onViewBound(view)
        // A topSpace of 0 collapses the spacer to no height.
        mViewTopSpace.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topSpace)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        update()
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
    }

    override fun onDestroy() {
        // Clearing both references means any later back press or tap reaches no delegate through
        // the safe calls.
        fxMosaicData = null
        mDelegate = null
        super.onDestroy()
    }

    override fun handleBack(): Boolean {
        // Back is reported as a cancel (complete false) only when the base class does not consume
        // it; returning true keeps the press from going further either way.
        if (!super.handleBack()) {
            mDelegate?.onFinish(this, false)
        }
        return true
    }

    @OnClick(R.id.btn_done)
    protected fun onBtnDone() {
        // Taps are dropped while interaction is disabled.
        if (!isInteractionEnabled) return
        mDelegate?.onFinish(this, true)
    }

    // Mosaic type: 0 = blur, 1 = pixel
    @OnClick(R.id.btn_type_blur)
    protected fun onBtnTypeBlur() {
        if (!isInteractionEnabled) return
        mDelegate?.onChangeMosaicType(this, 0)
    }

    @OnClick(R.id.btn_type_pixel)
    protected fun onBtnTypePixel() {
        if (!isInteractionEnabled) return
        mDelegate?.onChangeMosaicType(this, 1)
    }

    // Mosaic shape: 0 = oval, 1 = rect
    @OnClick(R.id.btn_shape_oval)
    protected fun onBtnShapeOval() {
        if (!isInteractionEnabled) return
        mDelegate?.onChangeMosaicShape(this, 0)
    }

    @OnClick(R.id.btn_shape_rect)
    protected fun onBtnShapeRect() {
        if (!isInteractionEnabled) return
        mDelegate?.onChangeMosaicShape(this, 1)
    }

    override fun updateState() {
        // Returns before touching bound views once the view is destroyed.
        if (isViewDestroyed) return
        super.updateState()

        // With no data, the buttons keep their current focus.
        val it = fxMosaicData ?: return
        // In each group only the button matching a value of 0 or 1 gets focus; any other value
        // leaves both buttons unfocused.
        mBtnTypeBlur.setFocus(it.mosaicType == 0)
        mBtnTypePixel.setFocus(it.mosaicType == 1)
        mBtnShapeOval.setFocus(it.mosaicShape == 0)
        mBtnShapeRect.setFocus(it.mosaicShape == 1)
    }
}
