package com.syletia.vimomodule.renderer.shaders;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.syletia.vimomodule.resourceManager.AssetFilterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a colour filter of the catalogue into shader code and tone-curve tables. A filter is a set
 * of tone curves ([in, out] points on 0-255) for "R", "G", "B" and the composite "RGB". They go
 * into one 256x1 RGBA table (R, G and B curves in their channels, the composite in alpha); the
 * shader maps each channel through its own curve, then through the composite, and mixes the
 * result with the input by opacity.
 */
public class FilterCodeGenerator {

    public static class FilterCodeData {
        public int mToneCurveCount;
        public List<byte[]> mToneCurveData;
        public String mVertexShaderString;
        public String mFragmentShaderString;
    }

    static final String VERTEX_SHADER = "uniform mat4 mvpMatrix;\n" + "uniform mat4 stMatrix;\n"
            + "attribute vec2 position;\n" + "attribute vec2 texCoords;\n" + "varying vec2 vTexCoords;\n"
            + "void main() {\n" + "     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);\n"
            + "     vTexCoords = (stMatrix * vec4(texCoords, 0.0, 1.0)).xy;\n" + "}\n";

    /** Table lookups sample texel centres: v in 0..1 goes to (v * 255 + 0.5) / 256. */
    static final String FRAGMENT_SHADER_BODY = "uniform sampler2D tc_tex1;\n" + "uniform float opacity;\n"
            + "varying vec2 vTexCoords;\n"
            + "vec2 tc(float v) { return vec2((v * 255.0 + 0.5) / 256.0, 0.5); }\n"
            + "void main() {\n"
            + "     vec4 color = texture2D(texture0, vTexCoords);\n"
            + "     vec3 c = vec3(texture2D(tc_tex1, tc(color.r)).r, texture2D(tc_tex1, tc(color.g)).g, texture2D(tc_tex1, tc(color.b)).b);\n"
            + "     c = vec3(texture2D(tc_tex1, tc(c.r)).a, texture2D(tc_tex1, tc(c.g)).a, texture2D(tc_tex1, tc(c.b)).a);\n"
            + "     gl_FragColor = vec4(mix(color.rgb, c, opacity), color.a);\n"
            + "}\n";

    /** The code of a catalogue filter for a 2D input texture, or null for an unknown name. */
    public static FilterCodeData generate(String filterName) {
        NSDictionary toneCurve = AssetFilterManager.shared().getFilterDefinition(filterName);
        return toneCurve == null ? null : generate(toneCurve);
    }

    public static FilterCodeData generate(NSDictionary toneCurve) {
        int[] r = curve(toneCurve.objectForKey("R"));
        int[] g = curve(toneCurve.objectForKey("G"));
        int[] b = curve(toneCurve.objectForKey("B"));
        int[] rgb = curve(toneCurve.objectForKey("RGB"));

        byte[] table = new byte[256 * 4];
        for (int i = 0; i < 256; ++i) {
            table[i * 4] = (byte) r[i];
            table[i * 4 + 1] = (byte) g[i];
            table[i * 4 + 2] = (byte) b[i];
            table[i * 4 + 3] = (byte) rgb[i];
        }

        FilterCodeData code = new FilterCodeData();
        code.mToneCurveCount = 1;
        code.mToneCurveData = new ArrayList<>();
        code.mToneCurveData.add(table);
        code.mVertexShaderString = VERTEX_SHADER;
        code.mFragmentShaderString = VLGLShaderDefs.INSTANCE.getFRAGMENT_SHADER_PREFIX_TEX2D() + FRAGMENT_SHADER_BODY;
        return code;
    }

    /**
     * 256 outputs of a curve through [in, out] points, linear between them and flat beyond the
     * first and last; the identity when there are no points.
     */
    static int[] curve(NSObject points) {
        int[] out = new int[256];
        List<float[]> pts = new ArrayList<>();
        if (points instanceof NSArray) {
            for (NSObject p : ((NSArray) points).getArray()) {
                NSObject[] xy = ((NSArray) p).getArray();
                pts.add(new float[]{((NSNumber) xy[0]).floatValue(), ((NSNumber) xy[1]).floatValue()});
            }
        }
        pts.sort((a, b) -> Float.compare(a[0], b[0]));
        for (int i = 0; i < 256; ++i) {
            float v = i;
            if (!pts.isEmpty()) {
                float[] first = pts.get(0), last = pts.get(pts.size() - 1);
                if (i <= first[0]) v = first[1];
                else if (i >= last[0]) v = last[1];
                else {
                    for (int k = 1; k < pts.size(); ++k) {
                        float[] p0 = pts.get(k - 1), p1 = pts.get(k);
                        if (i <= p1[0]) {
                            v = p0[1] + (p1[1] - p0[1]) * (i - p0[0]) / Math.max(p1[0] - p0[0], 1e-6f);
                            break;
                        }
                    }
                }
            }
            out[i] = Math.max(0, Math.min(255, Math.round(v)));
        }
        return out;
    }
}
