/*
 * Shows a grid of color swatches and reports a pick, Done or Back to a delegate. Each swatch is a
 * plain color, a gradient icon or a pattern icon. The grid is built once when the view is bound.
 * Its column count and square cell size come from the screen's shorter side, and an inline adapter
 * reads colorList. Each holder copies its ColorInfo when it is bound and hands a further copy to
 * the delegate on a tap, so the delegate never shares the holder's instance. update dereferences
 * adapter with !!, so configureUI must have run before it.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase
import com.jalvomex.vidmakeditor.trump.manager.DeviceManager
import com.syletia.vimomodule.resourceManager.ColorManager2
import com.syletia.vimomodule.resourceManager.CommonColorItem
import com.syletia.vimomodule.utils.ColorInfo

import kotlin.math.roundToInt

class ColorItemSelectionController : TAControllerBase {

  interface Delegate {
    fun onPurchase(controller: ColorItemSelectionController)

    fun onSelect(controller: ColorItemSelectionController, colorItem: ColorInfo)

    fun onComplete(controller: ColorItemSelectionController)

    fun onCancel(controller: ColorItemSelectionController)
  }

  @BindView(R.id.recycler_view)
  protected lateinit var recyclerView: RecyclerView

  @BindView(R.id.btn_done)
  protected lateinit var btnDone: Button

  private var delegate: Delegate? = null

  /**
   * Defaults to empty. The Bundle constructor sets neither this nor delegate, so a controller
   * built that way shows no cells and reports nothing.
   */
  private var colorList: List<CommonColorItem> = ArrayList()

  private var adapter: RecyclerView.Adapter<ColorItemViewHolder>? = null

  /**
   * These are placeholders that configureUI replaces before the adapter creates any cells.
   */
  private var numColumns = 2
  private var cellSize = 10

  constructor(colorList: List<CommonColorItem>, delegate: Delegate?) {
    this.delegate = delegate
    this.colorList = colorList
  }

  constructor(args: Bundle) : super(args)

  override fun layoutResID(): Int = R.layout.controller_color_item_selection

  override fun onViewBound(v: View) {
    super.onViewBound(v)

    configureUI()
  }

  override fun onAttach(view: View) {
    super.onAttach(view)

    // Refreshes on every attach. This relies on configureUI having already set adapter, or the !!
    // in update throws.
    update()
  }

  override fun onDestroyView(view: View) {
    // Detaching the adapter stops the destroyed view's RecyclerView from keeping this controller's
    // adapter and holders.
    recyclerView.adapter = null
    super.onDestroyView(view)
  }

  override fun onDestroy() {
    // Once delegate is cleared, later taps, Done and Back do nothing.
    delegate = null
    super.onDestroy()
  }

  //----------------------------------------------------------------------------------------------
  // region Back Button

  override fun handleBack(): Boolean {
    if (super.handleBack()) {
      return true
    }

    // Back is always consumed. If the base class doesn't handle it, the delegate is told to
    // cancel, and true is returned even when there is no delegate.
    delegate?.onCancel(this)
    return true
  }

  // endregion

  // region IBActions
  @OnClick(R.id.btn_done)
  protected fun onBtnDone() {
    delegate?.onComplete(this)
  }

  // endregion

  //----------------------------------------------------------------------------------------------
  // region Public

  override fun update() {
    adapter!!.notifyDataSetChanged()
  }

  // endregion

  //----------------------------------------------------------------------------------------------
  // region Private

  private fun configureUI() {
    val screenMinSideInInch = DeviceManager.shared().screenMinSideInInch
    // For example, a shorter side of 2.6 inches divided by 0.5 gives 5.2, which rounds to 5
    // columns.
    numColumns = (screenMinSideInInch / CELL_WIDTH_INCH).roundToInt()

    val screenMinSideInPx = DeviceManager.shared().screenMinSideInPx
    // Continuing the example, 1080 px divided by 5 columns gives cells of 216 px.
    cellSize = (screenMinSideInPx / numColumns).roundToInt()

    recyclerView.setHasFixedSize(true)

    val gridLayoutManager = GridLayoutManager(applicationContext, numColumns)
    recyclerView.layoutManager = gridLayoutManager

    adapter = object : RecyclerView.Adapter<ColorItemViewHolder>() {
      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.ui_view_color_cell, parent, false)

        // Overriding the inflated size makes every cell a cellSize square, so numColumns cells
        // span the shorter side.
        val params = v.layoutParams
        params.width = cellSize
        params.height = cellSize
        v.layoutParams = params

        return ColorItemViewHolder(v)
      }

      override fun onBindViewHolder(holder: ColorItemViewHolder, position: Int) {
        val color = colorList[position].colorValue
        // No description is passed, so tvDesc is always hidden in this grid.
        holder.setData(color, null)
      }

      override fun getItemCount(): Int {
        return colorList.size
      }
    }

    recyclerView.adapter = adapter
  }

  // endregion

  // region ColorCell ViewController

  protected inner class ColorItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @BindView(R.id.item_container)
    protected lateinit var itemContainer: FrameLayout

    @BindView(R.id.view_color)
    protected lateinit var viewColor: View

    @BindView(R.id.view_image)
    protected lateinit var viewImage: ImageView

    @BindView(R.id.tv_desc)
    protected lateinit var tvDesc: TextView

    private var colorInfo: ColorInfo? = null

    init {
      ButterKnife.bind(this, itemView)

      // Clipping to the outline cuts the swatch content to the container's background shape.
      itemContainer.clipToOutline = true
    }

    @OnClick(R.id.view_container)
    protected fun onSelect() {
      if (delegate != null) {
        // colorInfo is set in setData, which the adapter calls before the cell can be tapped.
        delegate!!.onSelect(this@ColorItemSelectionController, colorInfo!!.copy())
      }
    }

    fun setData(color: ColorInfo, desc: String?) {
      colorInfo = color.copy()

      // Both views are hidden first so that a recycled cell doesn't keep the previous item's view.
      // A color that is none of the three kinds leaves both hidden.
      viewColor.visibility = View.GONE
      viewImage.visibility = View.GONE

      if (color.isARGB()) {
        viewColor.visibility = View.VISIBLE
        viewColor.setBackgroundColor(color.argb)
      } else if (color.isGradient()) {
        viewImage.visibility = View.VISIBLE

        val gradientInfo = color.gradientInfo

        // An unknown gradient name leaves icon at 0, so no image is shown.
        val gradientItem = ColorManager2.getGradientItemWithName(gradientInfo!!.identifier)
        var icon = 0
        if (gradientItem != null) {
          icon = gradientItem.iconResID
        }

        viewImage.setImageResource(icon)
      } else if (color.isPattern()) {
        viewImage.visibility = View.VISIBLE

        // An unknown pattern name likewise falls back to resource 0.
        val patternItem = ColorManager2.getPatternItemWithName(color.patternName)

        var icon = 0
        if (patternItem != null) {
          icon = patternItem.iconResID
        }

        viewImage.setImageResource(icon)
      }

      if (desc != null) {
        tvDesc.visibility = View.VISIBLE
        tvDesc.text = desc
      } else {
        tvDesc.visibility = View.GONE
      }
    }
  }

  // endregion

  companion object {

    /**
     * This is the target cell width of 0.5 inch that sets how many columns fit.
     */
    const val CELL_WIDTH_INCH = 0.25f + 0.25f
  }
}
