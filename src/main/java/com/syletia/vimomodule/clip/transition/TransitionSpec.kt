/*
 * Holds front and back lists of transition units and, for a given time, collects the applications
 * of the units valid then; both public methods share one filter.
 */
package com.syletia.vimomodule.clip.transition

import java.util.LinkedList

class TransitionSpec {
    var frontTransitionUnitList: List<TransitionUnit> = ArrayList()
    var backTransitionUnitList: List<TransitionUnit> = ArrayList()

    fun applyFrontUnit(time: Float): List<TransitionUnitApplication> {
        return applyUnit(time, frontTransitionUnitList)
    }

    fun applyBackUnit(time: Float): List<TransitionUnitApplication> {
        return applyUnit(time, backTransitionUnitList)
    }

    private fun applyUnit(time: Float, transitionUnitList: List<TransitionUnit>): List<TransitionUnitApplication> {
        val list = LinkedList<TransitionUnitApplication>()
        for (unit in transitionUnitList) {
            // Units that are not valid at this time are skipped; the rest keep list order, and if
            // none is valid the list is empty.
            if (unit.isValid(time)) {
                list.add(unit.applicationAt( time))
            }
        }
        return list
    }
}
