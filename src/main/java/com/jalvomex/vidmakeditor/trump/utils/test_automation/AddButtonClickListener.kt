/*
 * Toggles a VLTAUnit run on each tap: a ready unit starts, a testing unit stops, and any other
 * state is left alone.
 */
package com.jalvomex.vidmakeditor.trump.utils.test_automation

import android.view.View

internal class AddButtonClickListener(private val unit: VLTAUnit) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (unit.state == VLTAUnit.STATE_READY) {
            unit.start()
        } else if (unit.state == VLTAUnit.STATE_TESTING) {
            unit.stop()
        }
    }
}
