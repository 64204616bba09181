/*
 * Transition value holding a crop rectangle, starting at origin, size 1 by 1.
 */
package com.syletia.vimomodule.clip.transition

import com.syletia.vimoutil.util.CGRect

class TransitionCropRect : TransitionValue() {
    var rect: CGRect = CGRect.New(0f, 0f, 1f, 1f)
}
