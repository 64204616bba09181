/*
 * Shows an interstitial ad the first time this controller's view attaches, unless ad removal was
 * purchased, and reports back through its Delegate once the ad finishes or fails. Both outcomes go
 * to the same onComplete callback.
 */
package com.jalvomex.vidmakeditor.trump.controllers.export

import android.os.Bundle
import android.view.View

import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct
import com.jalvomex.vidmakeditor.trump.manager.AdManager

class ExportInterAdController : TAControllerBase {

    /**
     * Set to false after the first attach, so attaching this controller instance again does not
     * show another ad.
     */
    var firstView = true

    constructor(): super()
    constructor(args: Bundle): super(args)
    constructor(delegate: ExportInterAdController.Delegate): super() {
        this.delegate = delegate
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        if (firstView) {
            // When ad removal was purchased, no ad is shown and this method calls no delegate
            // callback.
            if (!IAPProduct.shared().purchasedRemoveAds()) {
                AdManager.shared().showInterAd(object : AdManager.Delegate {
                    override fun onComplete() {
                        delegate?.onComplete(this@ExportInterAdController)
                    }

                    override fun onError() {
                        // An ad error is reported the same way as completion, so the delegate
                        // cannot tell the two apart.
                        delegate?.onComplete(this@ExportInterAdController)
                    }
                })
            }

            firstView = false
        }
    }

    override fun layoutResID(): Int = R.layout.controller_export_inter_ad

    var delegate: Delegate? = null
    interface Delegate {
        fun onComplete(controller: ExportInterAdController)
    }
}
