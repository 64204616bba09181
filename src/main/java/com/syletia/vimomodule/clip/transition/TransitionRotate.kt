/*
 * Transition value holding a rotation angle, starting at zero.
 */
package com.syletia.vimomodule.clip.transition

class TransitionRotate : TransitionValue() {
    var angle: Float = 0f
}
