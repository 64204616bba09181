package com.siebeprojects.samples.keyboardheight;

/**
 * Replacement for an outside sample class that no package registry serves (see
 * KeyboardHeightProvider). Told the soft keyboard's height in pixels (0 when hidden).
 */
public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
