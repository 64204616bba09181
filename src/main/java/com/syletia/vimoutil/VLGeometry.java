package com.syletia.vimoutil;

import com.syletia.vimoutil.util.CGPoint;

/**
 * Plain point and size holders that Gson fills from the colour asset JSON files.
 */
public class VLGeometry {
    public static class VLPoint {
        public float x;
        public float y;

        public VLPoint() {
        }

        public VLPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public CGPoint toCGPoint() {
            return new CGPoint(x, y);
        }
    }

    public static class VLSize {
        public float width;
        public float height;

        public VLSize() {
        }

        public VLSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
