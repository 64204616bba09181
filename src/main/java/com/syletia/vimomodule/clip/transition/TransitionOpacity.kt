/*
 * Transition value holding an opacity, starting at full value 1.
 */
package com.syletia.vimomodule.clip.transition

class TransitionOpacity : TransitionValue() {
    var opacity: Float = 1f
}
