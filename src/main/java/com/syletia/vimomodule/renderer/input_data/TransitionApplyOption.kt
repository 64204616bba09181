/*
 * Wraps the applied transition units and reports whether any of them needs blur.
 */
package com.syletia.vimomodule.renderer.input_data

import com.syletia.vimomodule.clip.transition.TransitionUnitApplication
import java.util.LinkedList

class TransitionApplyOption {
    var units : List<TransitionUnitApplication> = LinkedList<TransitionUnitApplication>()

    /**
     * Stops at the first unit that uses blur; an empty list gives false.
     */
    fun usesBlur() : Boolean {
        for (unit in this.units) {
            if (unit.usesBlur()) {
                return true
            }
        }
        return false
    }
}
