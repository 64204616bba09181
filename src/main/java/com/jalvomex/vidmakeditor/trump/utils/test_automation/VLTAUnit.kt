package com.jalvomex.vidmakeditor.trump.utils.test_automation

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.ViewGroup
import android.widget.Button
import java.io.IOException

class VLTAUnit(context: Context, delegate: Delegate?) {

    /**
     * Internal so AddButtonClickListener can read it.
     */
    internal var state = STATE_READY
    private var stepNo: Int = 0
    private var btnTest: Button? = null
    private var delegate: Delegate? = null
    private var handler: Handler? = null

    fun addButton(superView: ViewGroup) {

    }

    fun removeButton() {


    }

    @Synchronized
    fun start() {
    }

    @Synchronized
    fun stop() {
    }

    @Synchronized
    fun reset() {
    }

    @Synchronized
    fun flow_scheduleNext(delay: Int) {
        // Does nothing while handler is null. Otherwise proceedSteps runs after delay
        // milliseconds.
        handler?.postDelayed({
            proceedSteps()
        }, delay.toLong())
    }

    @Synchronized
    fun flow_finish() {
        // The delegate is told before the state returns to ready.
        if (delegate != null) {
            delegate!!.didComplete(this)
        }

        state = STATE_READY
        updateUI()
    }

    @Synchronized
    private fun proceedSteps() {
    }

    private fun updateUI() {
        // Green while testing and red in any other state.
        val color = if (state == STATE_TESTING) Color.GREEN else Color.RED
        btnTest?.setBackgroundColor(color)
    }


    interface Delegate {
        @Throws(IOException::class)
        fun willStart(ta_unit: VLTAUnit)

        fun didComplete(ta_unit: VLTAUnit)

        fun onStep(ta_unit: VLTAUnit, stepNo: Int)

        fun didStop(ta_unit: VLTAUnit)
    }

    companion object {
        const val STATE_READY = 0
        const val STATE_TESTING = 1
        const val TXT_START = "TAStart"
        const val TXT_STOP = "TAStop"
    }
}
