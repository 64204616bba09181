/*
 * Mutable 2D float point with public x and y fields. The static add and sub, and the instance
 * offset and scaled, return new points. The instance add and sub change this point in place and
 * return it for chaining, so a point held by other objects changes for them too. Equality compares
 * coordinates exactly.
 */
package com.syletia.vimoutil.util;

public class CGPoint {
    public float x;
    public float y;

    public static CGPoint CGPointZero() {
        return new CGPoint(0.0F, 0.0F);
    }

    public static CGPoint CGPointMake(float x, float y) {
        return new CGPoint(x, y);
    }

    public static CGPoint add(CGPoint first, CGPoint second) {
        return CGPointMake(first.x + second.x, first.y + second.y);
    }

    public static CGPoint sub(CGPoint first, CGPoint second) {
        return CGPointMake(first.x - second.x, first.y - second.y);
    }

    public static float dotProduct(CGPoint first, CGPoint second) {
        return first.x * second.x + first.y * second.y;
    }

    /**
     * Euclidean distance, computed in float and widened to double only for the square root.
     */
    public static float distance(CGPoint first, CGPoint second) {
        float dx = first.x - second.x;
        float dy = first.y - second.y;
        return (float) Math.sqrt((double) (dx * dx + dy * dy));
    }

    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public CGPoint(CGPoint other) {
        this.x = other.x;
        this.y = other.y;
    }

    /**
     * Mutates this point; the static add returns a new point instead.
     */
    public CGPoint add(CGPoint other) {
        this.x += other.x;
        this.y += other.y;
        return this;
    }

    public CGPoint sub(CGPoint other) {
        this.x -= other.x;
        this.y -= other.y;
        return this;
    }

    public CGPoint offset(float dx, float dy) {
        return CGPointMake(this.x + dx, this.y + dy);
    }

    public CGPoint scaled(float scale) {
        return this.scaled(scale, scale);
    }

    public CGPoint scaled(float scaleX, float scaleY) {
        return CGPointMake(this.x * scaleX, this.y * scaleY);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CGPoint)) {
            return false;
        } else {
            CGPoint other = (CGPoint) o;
            return this.x == other.x && this.y == other.y;
        }
    }

    @Override
    public int hashCode() {
        // A zero coordinate hashes as 0 because equals treats 0.0 and -0.0 as equal while their
        // bit patterns differ; without this, equal points could get different hashes.
        int hx = this.x == 0.0F ? 0 : Float.floatToIntBits(this.x);
        int hy = this.y == 0.0F ? 0 : Float.floatToIntBits(this.y);
        return 31 * hx + hy;
    }

    public boolean isZero() {
        return this.x == 0.0F && this.y == 0.0F;
    }

    public CGPoint copy() {
        return new CGPoint(this.x, this.y);
    }

    public float[] asFloatArray() {
        return new float[]{this.x, this.y};
    }
}
