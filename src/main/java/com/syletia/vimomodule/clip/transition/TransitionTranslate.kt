/*
 * Transition value holding a translation offset, starting at zero.
 */
package com.syletia.vimomodule.clip.transition

import com.syletia.vimoutil.util.CGPoint

class TransitionTranslate : TransitionValue() {
    var offset: CGPoint = CGPoint.CGPointZero()
}
