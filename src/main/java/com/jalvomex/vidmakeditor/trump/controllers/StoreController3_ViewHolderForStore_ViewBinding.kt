/*
 * Binds a store cell's image and title views into a ViewHolderForStore, and clears them again
 * through ButterKnife's Unbinder contract.
 */
package com.jalvomex.vidmakeditor.trump.controllers

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.jalvomex.vidmakeditor.trump.R

class `StoreController3$ViewHolderForStore_ViewBinding` : Unbinder {

    // [Private Variables] =================================================================================================================================
    private var target: StoreController3.ViewHolderForStore? = null


    // [Public Functions] ==================================================================================================================================
    constructor(target: StoreController3.ViewHolderForStore, source: View) {
        this.target = target

        // findRequiredViewAsType throws if the ID is missing or the view has the wrong type; the
        // quoted text names the field in that error.
        target.image = Utils.findRequiredViewAsType(source, R.id.iv_feature_img, "field 'image'", ImageView::class.java)
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_feature_title, "field 'title'", TextView::class.java)
    }

    override fun unbind() {
        val target = this.target
        // A second unbind call throws, because the first one clears the target.
        if (target == null) throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target!!.image = null
        target!!.title = null
    }


}
