/*
 * Both methods pass the sending picker and a ColorInfo; UIColorPickerHSV forwards its sub-pickers'
 * changing and changed events to them.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import com.syletia.vimomodule.utils.ColorInfo;

public interface IColorPickerDelegate {
    void onColorChanging(IColorPicker picker, ColorInfo colorInfo);
    void onColorChanged(IColorPicker picker, ColorInfo colorInfo);
}
