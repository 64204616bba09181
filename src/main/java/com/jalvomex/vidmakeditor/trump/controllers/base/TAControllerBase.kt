/*
 * Adds a scripted test-automation run to a screen, driven by a lazily created VLTAUnit. On attach,
 * a unit button is added to the root view only when both taEnabled and TADefs.enabled are true,
 * and on detach it is removed. The unit reports back through TAInitDelegate, which calls the
 * overridable ta* hooks and notifies an optional TAListener set by taConfigure. Each step takes
 * the current command from TAScriptEngine. Subclasses can handle commands in taHandleCommands,
 * while the base handles only "wait" and skips anything unhandled.
 */
package com.jalvomex.vidmakeditor.trump.controllers.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TADefs
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit

import java.io.IOException

abstract class TAControllerBase : ControllerBase {
    /**
     * This stays null unless taConfigure is called, in which case the delegate skips every
     * listener notification.
     */
    private var taListener: TAListener? = null
    private var taUnit: VLTAUnit? = null

    constructor() : super()
    constructor(bundle: Bundle) : super(bundle)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        taInit()
    }

    override fun onDetach(view: View) {
        taRelease()
        super.onDetach(view)
    }

    override fun onDestroy() {
        // No step runs on a closed screen. A screen that closes itself finishes its run after the
        // pop, and that alone hands back to the screen that handed over.
        taUnit?.reset()
        super.onDestroy()
    }

    /*
        TAConfigure
     */

    /**
     * Called by the screen that hands its run over: the listener tells it when this screen's run
     * stops or completes.
     */
    fun taConfigure(listener: TAListener) {
        taListener = listener
        // The unit is created now and then reused by later calls.
        taUnit()
    }

    fun taStart() {
        taUnit().start()
    }

    fun taStop() {
        // Does nothing if no unit has been created yet.
        taUnit?.stop()
    }

    private fun taUnit(): VLTAUnit {
        // The unit is built once and cached. activity!! throws if the controller has no activity
        // when the unit is first needed.
        return taUnit ?: VLTAUnit(activity!!, TAInitDelegate(this, this)).also { taUnit = it }
    }

    /*
        TADelegate
     */
    protected open fun taTestName(): String {
        return "none"
    }

    protected open fun taEnabled(): Boolean {
        return false
    }

    @Throws(IOException::class)
    protected open fun taWillStart(taUnit: VLTAUnit) {
        taPrint("willStart()")
    }

    protected fun taOnStep(taUnit: VLTAUnit, stepNo: Int) {
        // A null command means the script has nothing left, so the run is finished instead of
        // scheduling another step.
        val cmd = TAScriptEngine.getCommand() ?: run {
            taPrint("no commands to execute")
            taUnit.flow_finish()

            return
        }

        taPrint("onStep() - " + cmd.rawCmd)

        // A handler that returns true is responsible for moving the script on and scheduling the
        // next step, as the "wait" branch does.
        if (taHandleCommands(cmd, taUnit)) {
            return
        }

        // An unhandled command is logged, stepped past, and followed by a step after 1000, so the
        // run keeps going.
        taPrintCmd(cmd, "WARNING - skipping un-implemented command")
        TAScriptEngine.next()
        taUnit.flow_scheduleNext(1000)
    }

    protected open fun taDidStop(taUnit: VLTAUnit) {
        taPrint("didStop()")
    }

    protected open fun taDidComplete(taUnit: VLTAUnit) {
        taPrint("didComplete()")
    }

    protected open fun taHandleCommands(cmd: TACommand, taUnit: VLTAUnit): Boolean {
        val cmdName = cmd.name()
        // The script is advanced before scheduling, so the next step reads the following command.
        // The delay is the command's argument at index 1.
        if (cmdName == "wait") {
            TAScriptEngine.next()
            taUnit.flow_scheduleNext(cmd.argInt(1))
            return true
        }

        return false
    }

    protected val topController: TAControllerBase
        get() {
            val router = router
            val backStack = router.backstack
            // This is the last entry of the router's back stack. An empty back stack fails on the
            // index, and a top controller of another type fails the cast.
            val top = backStack[router.backstackSize - 1]
            val controller = top.controller()

            return controller as TAControllerBase
        }

    //--------------------------------------------------------------------------------
    //                                  Listener
    //--------------------------------------------------------------------------------

    interface TAListener {
        fun willStart(controller: TAControllerBase)
        fun didStop(controller: TAControllerBase)
        fun didComplete(controller: TAControllerBase)
    }

    /**
     * This suits a screen that hands its run to another screen: when the other screen stops or
     * completes, this unit's next step is scheduled after 1500.
     */
    protected fun defaultTAListener(taUnit: VLTAUnit): TAListener {
        return object : TAListener {
            override fun willStart(controller: TAControllerBase) {
            }

            override fun didStop(controller: TAControllerBase) {
                taUnit.flow_scheduleNext(1500)
            }

            override fun didComplete(controller: TAControllerBase) {
                taUnit.flow_scheduleNext(1500)
            }
        }
    }

    //--------------------------------------------------------------------------------
    //                              TAInitDelegate
    //--------------------------------------------------------------------------------

    private class TAInitDelegate(private val owner: TAControllerBase, private val me: TAControllerBase) : VLTAUnit.Delegate {

        @Throws(IOException::class)
        override fun willStart(ta_unit: VLTAUnit) {
            val listener = owner.taListener
            listener?.willStart(me)

            owner.taWillStart(ta_unit)
        }

        override fun onStep(ta_unit: VLTAUnit, stepNo: Int) {
            owner.taOnStep(ta_unit, stepNo)
        }

        override fun didStop(ta_unit: VLTAUnit) {
            owner.taDidStop(ta_unit)
            val listener = owner.taListener
            listener?.didStop(me)
        }

        override fun didComplete(ta_unit: VLTAUnit) {
            owner.taDidComplete(ta_unit)
            val listener = owner.taListener
            listener?.didComplete(me)
        }
    }


    /*
        TAInit
     */
    private fun taInit() {
        // No button is added when the view is missing or is not a ViewGroup.
        val root = view as? ViewGroup ?: return
        if (taEnabled() && TADefs.enabled) {
            taUnit().addButton(root)
        }
    }

    private fun taRelease() {
        taUnit?.removeButton()
    }


    /*
        TAPrint
     */
    protected fun taPrint(msg: String) {
        // Each line is prefixed with taTestName, which is "none" unless a subclass overrides it.
        Log.d("VLTA_INFO", "${taTestName()} - $msg")
    }

    protected fun taPrintCmd(cmd: TACommand, msg: String) {
        Log.d("VLTA_CMD", taTestName() + " - " + msg + " - " + cmd.rawCmd)
    }
}
