/*
 * Shows a horizontal strip of square color swatches. The first cell always shows a default color,
 * and the other cells come from a DataSource. update pulls a new list from the data source and
 * refreshes the adapter. The adapter is only created after the first global layout, because each
 * cell's size is read from the list's height. Each cell shows a plain ARGB color, or a gradient or
 * pattern icon looked up through ColorManager2, and tapping a cell passes its color to the
 * Delegate.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.jalvomex.vidmakeditor.trump.R
import com.syletia.vimomodule.resourceManager.ColorManager2
import com.syletia.vimomodule.utils.ColorInfo
import java.util.LinkedList

class UIColorItemListView : DRFrameLayout {
    interface Delegate {
        fun onSelectColor(picker: UIColorItemListView, color: ColorInfo)
    }

    interface DataSource {
        fun onLoadItemList(picker: UIColorItemListView): List<ColorInfo>
    }

    /**
     * Optional; when no delegate is set, tapping a cell does nothing.
     */
    private var delegate: Delegate? = null
    private var dataSource: DataSource? = null

    private var defaultColor: ColorInfo? = null
    
    /**
     * Holds only the data-source colors, so adapter positions are one ahead of list indexes. It
     * stays empty until update runs with a data source set.
     */
    private var itemList: List<ColorInfo> = LinkedList()

    @BindView(R.id.recycler_recent_colors)
    lateinit var recyclerItemList: RecyclerView

    /**
     * Stays null until configureRecyclerView runs after the first layout, so an earlier update
     * only reloads itemList.
     */
    private var recyclerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun init(context: Context, attributeSet: AttributeSet) {
        super.init(context, attributeSet)

        defaultColor = ColorInfo.BLACK()
        itemList = LinkedList()
    }

    override fun getUIReferences() {
    }

    override fun addEvent() {
        // The listener removes itself in its first callback, so the adapter is set up once, after
        // the view has a measured height.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener { override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)

            configureRecyclerView()
        } })
    }

    override fun getLayoutResourceId(): Int = R.layout.ui_color_recents2
    override fun hasLayoutResource(): Boolean = true

    //---------------------------------------------------------
    // Getter / Setter
    //---------------------------------------------------------
    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    /**
     * Calls update so that cell 0 is redrawn with the new default.
     */
    fun setDefaultColor(color: ColorInfo) {
        this.defaultColor = color.copy()
        update()
    }

    fun setDataSource(dataSource: DataSource?) {
        this.dataSource = dataSource
        update()
    }

    fun update() {
        // Without a data source, the previous itemList is left as it is.
        if (dataSource != null) {
            itemList = dataSource!!.onLoadItemList(this)
        }

        if (recyclerAdapter != null) {
            recyclerAdapter!!.notifyDataSetChanged()
        }
    }

    protected inner class ColorItemViewHolder : RecyclerView.ViewHolder {
        @BindView(R.id.item_container)
        protected lateinit var itemContainer: FrameLayout

        @BindView(R.id.view_color)
        protected lateinit var viewColor: View

        @BindView(R.id.view_image)
        protected lateinit var viewImage: ImageView

        @BindView(R.id.tv_desc)
        protected lateinit var tvDesc: TextView

        private var colorInfo: ColorInfo? = null

        constructor(view: View) : super(view) {
            ButterKnife.bind(this, itemView)

            // Clips the cell's contents to the container's outline, so the swatch follows the
            // shape of the background.
            itemContainer.clipToOutline = true
        }

        @OnClick(R.id.view_container)
        protected fun onBtnColor() {
            if (delegate != null) {
                delegate!!.onSelectColor(this@UIColorItemListView, colorInfo!!.copy())
            }
        }

        fun setData(color: ColorInfo, desc: String?) {
            this.colorInfo = color.copy()

            // Hides both views first so a recycled holder does not keep the previous cell's view
            // visible. A color that is none of the three kinds shows neither view.
            viewColor.visibility = View.GONE
            viewImage.visibility = View.GONE
            if (color.isARGB()) {
                viewColor.visibility = View.VISIBLE
                viewColor.setBackgroundColor(color.argb)
            } else if (color.isGradient()) {
                viewImage.visibility = View.VISIBLE
                // Stays 0 when no gradient has this name, and setImageResource(0) then shows no
                // drawable.
                var iconResID = 0
                val gradientInfo = color.gradientInfo
                val gradientItem = ColorManager2.getGradientItemWithName(gradientInfo!!.identifier)
                if (gradientItem != null) {
                    iconResID = gradientItem.iconResID
                }
                viewImage.setImageResource(iconResID)
            } else if (color.isPattern()) {
                viewImage.visibility = View.VISIBLE
                var iconResID = 0
                val patternItem = ColorManager2.getPatternItemWithName(color.patternName)
                if (patternItem != null) {
                    iconResID = patternItem.iconResID
                }

                viewImage.setImageResource(iconResID)
            }

            // Only position 0 passes a description, so the label is hidden on every other cell.
            if (desc != null) {
                tvDesc.visibility = View.VISIBLE
                tvDesc.text = desc
            } else {
                tvDesc.visibility = View.GONE
            }
        }
    }

    private fun configureRecyclerView() {
        recyclerAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.ui_view_color_cell, parent, false)
                val params = view.layoutParams

                // Cells are square, sized to the list's height
                val size = parent.height
                if (params == null) {
                    view.layoutParams = ViewGroup.LayoutParams(size, size)
                } else {
                    params.width = size
                    params.height = size
                    view.layoutParams = params
                }

                return ColorItemViewHolder(view)
            }

            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
                viewHolder as ColorItemViewHolder

                // The first cell always shows the default color
                val colorInfo = if (position == 0) defaultColor else itemList[position - 1]
                val desc = if (position == 0) resources.getString(R.string.common_default) else null

                viewHolder.setData(colorInfo!!, desc)
            }

            override fun getItemCount(): Int {
                // The extra 1 is the default cell, so the strip shows one cell even when itemList
                // is empty.
                return itemList.size + 1
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }
        }

        recyclerItemList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerItemList.adapter = recyclerAdapter
    }
}
