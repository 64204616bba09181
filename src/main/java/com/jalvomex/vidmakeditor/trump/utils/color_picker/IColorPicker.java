/*
 * Lets callers set and read a picker's current ColorInfo.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import com.syletia.vimomodule.utils.ColorInfo;

public interface IColorPicker {
    void setColor(ColorInfo colorInfo);
    ColorInfo getColor();
}
