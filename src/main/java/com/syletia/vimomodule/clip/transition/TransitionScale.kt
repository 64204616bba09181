/*
 * Transition value holding a scale size, starting at 1 by 1.
 */
package com.syletia.vimomodule.clip.transition

import com.syletia.vimoutil.util.CGSize

class TransitionScale : TransitionValue() {
    var scale: CGSize = CGSize.CGSizeMake(1f, 1f)
}
