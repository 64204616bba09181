package com.syletia.vimomodule.utils;

import com.flagstone.transform.datatype.Color;

public class ColorConverter {

    /** An Android ARGB int as the SWF colour drawn by the SWF actors. */
    public static Color intToColor(int argb) {
        return new Color((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }
}
