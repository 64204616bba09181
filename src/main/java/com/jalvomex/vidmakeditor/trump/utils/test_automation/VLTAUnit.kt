package com.jalvomex.vidmakeditor.trump.utils.test_automation

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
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
    private var delegate: Delegate? = delegate
    private var handler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Adds the start/stop button at the top left of the screen's root view; a tap toggles the run.
     */
    fun addButton(superView: ViewGroup) {
        removeButton()
        val button = Button(superView.context)
        button.setTextColor(Color.WHITE)
        button.setOnClickListener(AddButtonClickListener(this))
        superView.addView(button, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        btnTest = button
        updateUI()
    }

    fun removeButton() {
        val button = btnTest ?: return
        (button.parent as? ViewGroup)?.removeView(button)
        btnTest = null
    }

    /**
     * Starts a run at step 0: the delegate prepares it (a failure to load the script stops the
     * run), then the first step is scheduled at once.
     */
    @Synchronized
    fun start() {
        state = STATE_TESTING
        stepNo = 0
        updateUI()
        try {
            delegate?.willStart(this)
        } catch (e: IOException) {
            Log.e(TADefs.TAG_INFO, "cannot start the test", e)
            stop()
            return
        }
        flow_scheduleNext(0)
    }

    /**
     * Drops the pending step and tells the delegate, which hands back to a parent screen's run.
     */
    @Synchronized
    fun stop() {
        handler?.removeCallbacksAndMessages(null)
        state = STATE_READY
        updateUI()
        delegate?.didStop(this)
    }

    /**
     * Back to ready at step 0 with nothing pending, telling nobody.
     */
    @Synchronized
    fun reset() {
        handler?.removeCallbacksAndMessages(null)
        state = STATE_READY
        stepNo = 0
        updateUI()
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
        // A step posted before a stop or a finish does nothing.
        if (state == STATE_TESTING) {
            delegate?.onStep(this, stepNo++)
        }
    }

    private fun updateUI() {
        // Green while testing and red in any other state.
        val color = if (state == STATE_TESTING) Color.GREEN else Color.RED
        btnTest?.setBackgroundColor(color)
        btnTest?.text = if (state == STATE_TESTING) TXT_STOP else TXT_START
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
