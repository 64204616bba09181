/*
 * Converts geometry and primitive arrays to and from dd-plist NSArray values. Geometry is
 * flattened to floats in a fixed order: a rect as x, y, width, height; a point as x, y; a size as
 * width, height; and point lists as x0, y0, x1, y1 and so on. The readers unpack the same order
 * through floatsFromNSArray. Single-value readers return null when the array is too short and
 * ignore extra elements. A separate helper packs ARGB channels into an int color.
 */
package com.syletia.vimoutil.util;

import com.dd.plist.NSArray;
import com.dd.plist.NSNumber;

import java.util.ArrayList;
import java.util.List;

public class CGUtil {
    public CGUtil() {
    }

    public static NSArray rectToNSArray(CGRect rect) {
        return floatsToNSArray(new float[]{rect.origin.x, rect.origin.y, rect.size.width, rect.size.height});
    }

    /**
     * Needs at least four elements; a three-element array gives null rather than an exception.
     */
    public static CGRect rectFromNSArray(NSArray array) {
        if (array.count() >= 4) {
            float[] values = floatsFromNSArray(array);
            return CGRect.New(values[0], values[1], values[2], values[3]);
        } else {
            return null;
        }
    }

    public static NSArray pointToNSArray(CGPoint point) {
        return floatsToNSArray(new float[]{point.x, point.y});
    }

    public static CGPoint pointFromNSArray(NSArray array) {
        if (array.count() >= 2) {
            float[] values = floatsFromNSArray(array);
            return CGPoint.CGPointMake(values[0], values[1]);
        } else {
            return null;
        }
    }

    /**
     * Writes the x and y of point i at indices 2i and 2i + 1.
     */
    public static NSArray pointListToNSArray(List<CGPoint> points) {
        float[] values = new float[points.size() * 2];

        for (int i = 0; i < points.size(); ++i) {
            CGPoint point = points.get(i);
            values[i * 2 + 0] = point.x;
            values[i * 2 + 1] = point.y;
        }

        return floatsToNSArray(values);
    }

    /**
     * Pairs consecutive floats into points; for example, [1, 2, 3, 4] gives (1, 2) and (3, 4).
     */
    public static List<CGPoint> pointListFromNSArray(NSArray array) {
        float[] values = floatsFromNSArray(array);
        List<CGPoint> points = new ArrayList<>(values.length / 2 + 1);

        for (int i = 0; i < values.length; i += 2) {
            points.add(CGPoint.CGPointMake(values[i], values[i + 1]));
        }

        return points;
    }

    public static NSArray sizeToNSArray(CGSize size) {
        return floatsToNSArray(new float[]{size.width, size.height});
    }

    /**
     * Unlike rectFromNSArray and pointFromNSArray, this also accepts a null array and returns null
     * for it.
     */
    public static CGSize sizeFromNSArray(NSArray array) {
        if (array != null && array.count() >= 2) {
            float[] values = floatsFromNSArray(array);
            return CGSize.CGSizeMake(values[0], values[1]);
        } else {
            return null;
        }
    }

    public static NSArray floatsToNSArray(float[] values) {
        NSArray array = new NSArray(values.length);

        for (int i = 0; i < values.length; ++i) {
            array.setValue(i, values[i]);
        }

        return array;
    }

    /**
     * Every element must be an NSNumber, because any other element type makes the cast throw
     * ClassCastException.
     */
    public static float[] floatsFromNSArray(NSArray array) {
        float[] values = new float[array.count()];

        for (int i = 0; i < array.count(); ++i) {
            values[i] = ((NSNumber) array.objectAtIndex(i)).floatValue();
        }

        return values;
    }

    public static NSArray intsToNSArray(int[] values) {
        NSArray array = new NSArray(values.length);

        for (int i = 0; i < values.length; ++i) {
            array.setValue(i, values[i]);
        }

        return array;
    }

    public static int[] intsFromNSArray(NSArray array) {
        int[] values = new int[array.count()];

        for (int i = 0; i < array.count(); ++i) {
            values[i] = ((NSNumber) array.objectAtIndex(i)).intValue();
        }

        return values;
    }

    public static NSArray intListToNSArray(List<Integer> values) {
        NSArray array = new NSArray(values.size());

        for (int i = 0; i < values.size(); ++i) {
            array.setValue(i, values.get(i));
        }

        return array;
    }

    public static List<Integer> intListFromNSArray(NSArray array) {
        List<Integer> values = new ArrayList<>(array.count());

        for (int i = 0; i < array.count(); ++i) {
            values.add(((NSNumber) array.objectAtIndex(i)).intValue());
        }

        return values;
    }

    public static NSArray boolsToNSArray(boolean[] values) {
        NSArray array = new NSArray(values.length);

        for (int i = 0; i < values.length; ++i) {
            array.setValue(i, values[i]);
        }

        return array;
    }

    public static boolean[] boolsFromNSArray(NSArray array) {
        boolean[] values = new boolean[array.count()];

        for (int i = 0; i < array.count(); ++i) {
            values[i] = ((NSNumber) array.objectAtIndex(i)).boolValue();
        }

        return values;
    }

    /**
     * Each channel is masked to its low 8 bits and placed as alpha, red, green, blue from the high
     * byte down. For example, (255, 16, 32, 48) gives 0xFF102030, and a channel value of 256
     * contributes 0.
     */
    public static int makeIntColor(int alpha, int red, int green, int blue) {
        return (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
    }
}
