/*
 * Axis-aligned 2D region given by a start corner and a length per axis. A flag of -1 marks the
 * region as infinite, and both containment checks then return true without reading start or
 * length. Containment is inclusive on all edges.
 */
package com.syletia.vimoutil.util;

public class CGPointRange {
    public static final int Flag_Normal = 0;
    public static final int Flag_Infinite = -1;
    private static final int Infinite_Value = -9999999;
    public CGPoint start = CGPoint.CGPointZero();
    public CGPoint length = CGPoint.CGPointZero();
    public int flag = 0;

    public static CGPointRange kCGPointRangeZero() {
        return new CGPointRange();
    }

    public static CGPointRange kCGPointRangeInfinite() {
        CGPointRange result = new CGPointRange();
        result.start = CGPoint.CGPointMake(-9999999.0F, -9999999.0F);
        result.length = CGPoint.CGPointMake(-9999999.0F, -9999999.0F);
        result.flag = -1;
        return result;
    }

    /**
     * Stores the given points by reference, so later in-place changes to them, such as
     * CGPoint.add, move the range.
     */
    public static CGPointRange CGPointRangeMake(CGPoint start, CGPoint length) {
        CGPointRange result = new CGPointRange();
        result.start = start;
        result.length = length;
        result.flag = 0;
        return result;
    }

    public static boolean CGPointRangeContainsPoint(CGPointRange range, CGPoint point) {
        if (range.isInfinite()) {
            return true;
        } else {
            // Example: start (10, 20) with length (5, 5) contains (15, 25) on its far corner but
            // not (16, 25).
            boolean xInside = point.x >= range.start.x && point.x <= range.getMaxX();
            boolean yInside = point.y >= range.start.y && point.y <= range.getMaxY();
            return !xInside || !yInside ? false : true;
        }
    }

    public boolean isInfinite() {
        return this.flag == -1;
    }

    public float getMaxX() {
        return this.start.x + this.length.x;
    }

    public float getMaxY() {
        return this.start.y + this.length.y;
    }

    /**
     * Same inclusive test as the static CGPointRangeContainsPoint, written without the getMax
     * helpers.
     */
    public boolean contains(CGPoint pos) {
        if (this.isInfinite()) {
            return true;
        } else {
            boolean xInside = pos.x >= this.start.x && pos.x <= this.start.x + this.length.x;
            boolean yInside = pos.y >= this.start.y && pos.y <= this.start.y + this.length.y;
            return !xInside || !yInside ? false : true;
        }
    }
}
