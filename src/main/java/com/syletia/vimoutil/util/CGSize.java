/*
 * Mutable float width and height with factories, scaling helpers and area. scaled returns a new
 * size and leaves this one unchanged, and isEqualTo compares both fields exactly. The int
 * overloads only widen to float.
 */
package com.syletia.vimoutil.util;

public class CGSize {
    public float width;
    public float height;

    public static CGSize CGSizeMake(int width, int height) {
        return new CGSize(width, height);
    }

    public static CGSize CGSizeMake(float width, float height) {
        return new CGSize(width, height);
    }

    public static CGSize kZero() {
        return new CGSize(0.0F, 0.0F);
    }

    public CGSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public CGSize(int width, int height) {
        this.width = (float) width;
        this.height = (float) height;
    }

    public CGSize() {
        this.width = 0.0F;
        this.height = 0.0F;
    }

    public boolean isEqualTo(CGSize other) {
        return this.width == other.width && this.height == other.height;
    }

    public CGSize scaled(float scale) {
        return this.scaled(scale, scale);
    }

    /**
     * Example: 100x50 scaled by (2, 0.5) gives 200x25.
     */
    public CGSize scaled(float scaleX, float scaleY) {
        return CGSizeMake(this.width * scaleX, this.height * scaleY);
    }

    public float area() {
        return this.width * this.height;
    }

    public CGSize copy() {
        return new CGSize(this.width, this.height);
    }
}
