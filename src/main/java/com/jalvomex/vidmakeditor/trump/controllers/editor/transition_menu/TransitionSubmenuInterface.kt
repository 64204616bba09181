/*
 * Lets a caller hand a transition submenu its current VisualClipTransition.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu

import com.syletia.vimomodule.clip.transition.VisualClipTransition

interface TransitionSubmenuInterface {
    fun setTransitionObject(transition: VisualClipTransition)
}
