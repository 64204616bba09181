/*
 * Shared constants for transitions: resource-type strings, a no-transition name and a 0.1 step
 * value.
 */
package com.syletia.vimomodule.resourceManager

object TransitionCommonDefs {

    const val RESOURCE_NONE = "NONE"
    const val RESOURCE_SWF = "SWF"
    const val RESOURCE_JSON = "JSON"

    const val TRANSITION_NONE = "transition_none"

    const val TIME_ADJUST_UNIT = 0.1f

}
