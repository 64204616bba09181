package com.flagstone.transform.renderer;

import com.flagstone.transform.datatype.Color;

/**
 * Small working replacement (stubs/): the served Transform 3.0.2 has no renderer package.
 * A colour hook for SWF drawing: every fill and line colour of an actor passes through
 * replacedColor before it is drawn. The base keeps the colour; callers subclass it to tint.
 */
public class ColorOverride {

    public ColorOverride() {
    }

    public Color replacedColor(Color color) {
        return color;
    }
}
