/*
 * Shows a screen with a horizontal list of news images that the user can leave with a cancel
 * button. The list can only be built once the RecyclerView has been measured. onViewBound
 * therefore registers a one-time global layout listener, which builds the list with each item
 * sized to the full width and height of the RecyclerView. isListenerCalled records whether that
 * listener has fired. onDestroyView uses it to remove the listener only when it is still
 * registered. Each item holder fills its two images from two parallel drawable arrays, indexed by
 * adapter position.
 */
package com.jalvomex.vidmakeditor.trump.controllers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase

class UpdateNewsController : ControllerBase() {
    @BindView(R.id.rv_update_news)
    lateinit var rvUpdateNews: RecyclerView

    /**
     * getItemCount reads the size of newsImageArr, but configure indexes both arrays by position.
     * imageIndexArr must therefore be at least as long as newsImageArr.
     */
    private val newsImageArr = arrayOf(R.drawable.new_carol, R.drawable.new_christmas)
    private val imageIndexArr = arrayOf(R.drawable.new_index_icon1, R.drawable.new_index_icon2)

    override fun layoutResID(): Int {
        return R.layout.controller_update_news
    }

    @OnClick(R.id.btn_cancel)
    fun onBtnCancel() {
        popCurrentControllerFromMainRouter()
    }

    override fun onViewBound(v: View) {
        super.onViewBound(v)
        //init news recyclerview
        globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the list is built only once even though
                // layout passes repeat.
                v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                isListenerCalled = true
                initRecyclerView()
            }
        }
        val viewTreeObserver = v.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        // This is reset on every bind, so onDestroyView knows a fresh listener is pending until
        // the first layout.
        isListenerCalled = false
    }

    private lateinit var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private var isListenerCalled: Boolean = false

    private fun initRecyclerView() {
        // The size is read after layout, so it is non-zero. Each item is given exactly this size,
        // which makes one item fill the whole list.
        val rvWidth = rvUpdateNews.width
        val rvHeight = rvUpdateNews.height

        rvUpdateNews.setHasFixedSize(true)
        rvUpdateNews.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        rvUpdateNews.adapter = object : RecyclerView.Adapter<NewsItemHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, i: Int): NewsItemHolder {
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_news_item, parent, false) as LinearLayout
                val params = layout.layoutParams
                params.width = rvWidth
                params.height = rvHeight
                layout.layoutParams = params
                return NewsItemHolder(layout)
            }

            override fun getItemCount(): Int {
                return newsImageArr.size
            }

            override fun onBindViewHolder(holder: NewsItemHolder, position: Int) {
                holder.configure(position)
            }
        }
    }

    override fun onDestroyView(view: View) {
        // If the view is destroyed before its first layout, the pending listener is removed here.
        // Otherwise it could fire and build a list on a view that has been torn down.
        if (!isListenerCalled) {
            val viewTreeObserver = view.viewTreeObserver
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
            isListenerCalled = true
        }

        super.onDestroyView(view)
    }

    /**
     * news item holder class
     */
    inner class NewsItemHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.iv_news_item)
        lateinit var ivNewsItem: ImageView
        @BindView(R.id.iv_image_index)
        lateinit var ivImageIndex: ImageView

        init {
            ButterKnife.bind(this, view)
        }

        fun configure(position: Int) {
            ivNewsItem.setImageResource(newsImageArr[position])
            ivImageIndex.setImageResource(imageIndexArr[position])
        }
    }
}
