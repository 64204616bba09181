/*
 * Transition value holding a motion blur offset, starting at zero.
 */
package com.syletia.vimomodule.clip.transition

import com.syletia.vimoutil.util.CGPoint

class TransitionMotionBlur :TransitionValue() {
    var offset: CGPoint = CGPoint.CGPointZero()
}
