// The view holder and its click handler are protected; like a Java binding in this package, this class reaches them directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu

import android.view.View

import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils

import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2

/**
 * Binds a TransJSONItemViewHolder's button field and click handler to its item view; unbind undoes
 * both.
 */
class `TransitionJSONSubmenuController$TransJSONItemViewHolder_ViewBinding`(target: TransitionJSONSubmenuController.TransJSONItemViewHolder, view: View): Unbinder {

    private var target: TransitionJSONSubmenuController.TransJSONItemViewHolder? = target

    private var btnItemView: View? = null

    init{
        // The description text appears in the library's error if btn_item is missing or is not a
        // DRImageTextButton2.
        val btnView = Utils.findRequiredView(view, R.id.btn_item, "field 'button' and method 'onBtnClickItem'")
        target.button = Utils.castView(btnView, R.id.btn_item, "field 'button'", DRImageTextButton2::class.java)

        btnItemView = btnView
        // The debouncing listener drops rapid repeat taps before onBtnClickItem, in addition to
        // the holder's own interaction lock.
        btnView.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                target.onBtnClickItem()
            }
        })
    }

    override fun unbind() {
        // A second unbind throws, because the target was cleared by the first.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
        target.button = null
        // Removing the listener stops the button from keeping a reference to the holder.
        if (btnItemView != null) {
           btnItemView!!.setOnClickListener(null)
           btnItemView = null
        }
        return
    }

}
