/*
 * A base type that carries one time value for subclasses.
 */
package com.syletia.vimomodule.clip.transition

open class TransitionValue {
    var time: Float = 0.0f
}
