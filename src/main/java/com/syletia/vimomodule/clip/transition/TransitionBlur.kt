/*
 * Transition value holding a blur sigma, set to 10 on construction.
 */
package com.syletia.vimomodule.clip.transition

class TransitionBlur : TransitionValue() {
    var sigma: Float = 0f

    init {
        sigma = 10f
    }
}
