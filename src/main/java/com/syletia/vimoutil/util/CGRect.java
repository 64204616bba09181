/*
 * Rectangle made of a CGPoint origin and a CGSize, with derived edges and centre, an inclusive
 * containment test and a four-vertex triangle strip. The constructor taking a point and a size
 * copies both, and copy() builds fresh objects, so neither shares point or size instances with the
 * caller. The public origin and size fields stay mutable.
 */
package com.syletia.vimoutil.util;

public class CGRect {
    public CGPoint origin;
    public CGSize size;

    public static CGRect CGRectZero() {
        return new CGRect();
    }

    public static CGRect New(float x, float y, float width, float height) {
        return new CGRect(x, y, width, height);
    }

    public static CGRect New(CGPoint origin, CGSize size) {
        return new CGRect(origin, size);
    }

    public CGRect() {
        this.origin = CGPoint.CGPointZero();
        this.size = CGSize.kZero();
    }

    public CGRect(float x, float y, float width, float height) {
        this.origin = new CGPoint(x, y);
        this.size = new CGSize(width, height);
    }

    public CGRect(CGPoint origin, CGSize size) {
        this.origin = origin.copy();
        this.size = size.copy();
    }

    public float getX() {
        return this.origin.x;
    }

    public float getY() {
        return this.origin.y;
    }

    public float getWidth() {
        return this.size.width;
    }

    public float getHeight() {
        return this.size.height;
    }

    public float getMaxX() {
        return this.origin.x + this.size.width;
    }

    public float getMaxY() {
        return this.origin.y + this.size.height;
    }

    public float getCenterX() {
        return this.origin.x + this.size.width / 2.0f;
    }

    public float getCenterY() {
        return this.origin.y + this.size.height / 2.0f;
    }

    /**
     * Inclusive on every edge: origin (0, 0) with size 10x10 contains (10, 10).
     */
    public boolean containsPoint(CGPoint point) {
        return this.origin.x <= point.x && point.x <= this.origin.x + this.size.width && this.origin.y <= point.y && point.y <= this.origin.y + this.size.height;
    }

    public CGRect copy() {
        return New(this.origin.x, this.origin.y, this.size.width, this.size.height);
    }

    public boolean isUnitRect() {
        return this.origin.x == 0.0F && this.origin.y == 0.0F && this.size.width == 1.0F && this.size.height == 1.0F;
    }

    /**
     * Vertices come in the order left-top, right-top, left-bottom, right-bottom as interleaved x,
     * y pairs. A triangle strip therefore draws (LT, RT, LB) and (RT, LB, RB), covering the whole
     * rectangle.
     */
    public float[] getAsTriangleStrip() {
        float left = this.origin.x;
        float top = this.origin.y;
        float right = this.origin.x + this.size.width;
        float bottom = this.origin.y + this.size.height;
        return new float[]{left, top, right, top, left, bottom, right, bottom};
    }
}
