package com.syletia.vimoutil.util;

import android.graphics.Matrix;

public class MatrixUtil {
    /**
     * The rotation of the matrix in whole degrees, from atan2(skewX, scaleX). Rounding keeps a
     * float residue such as 179.99999 from reading as 179.
     */
    public static float getRotation(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return Math.round(Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X])));
    }
}
