/*
 * Lets the host read and swap the clip that a submenu edits.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import com.syletia.vimomodule.clip.VisualClip;

public interface IClipSubmenuController {
    void setVisualClip(VisualClip visualClip);
    VisualClip getVisualClip();
}
