/*
 * Builds a GL program that colour-adjusts one 2D input texture, and uploads the adjustment values
 * to it as float uniforms. Constructing it compiles the shaders. collectAttributeLocations looks
 * up one uniform location for each entry of NAMES, and setupParams uploads its values by the same
 * index, so the order of NAMES and of the values array must match. Any uniform the program lacks
 * keeps location -1 and is skipped.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20

/**
 * Colour adjustment of one 2D input (texture0) with the values of VLGLParams1InAdjust: brightness,
 * contrast, saturation, shadows and highlights, hue, vibrance, white balance (temperature, tint),
 * then mixed with the input by apply.
 */
class VLGLProgram1InAdjust : VLGLProgram1In() {
    /**
     * Index-aligned with NAMES; every entry starts at -1, so setupParams uploads nothing until the
     * locations have been collected.
     */
    private var uniforms = IntArray(NAMES.size) { -1 }

    init {
        setupWithShaders(VERTEX_SHADER, VLGLShaderDefs.FRAGMENT_SHADER_PREFIX_TEX2D + FRAGMENT_SHADER_BODY)
    }

    override fun setupParams(params: VLGLParamsBase) {
        // Parameters of any other type are ignored entirely, including the base class setup.
        if (params !is VLGLParams1InAdjust) return
        super.setupParams(params)

        // White balance as a warm-cool mix: below 5000 K cools, above warms.
        val t = params.temperature
        // For example, 4000 K gives 0.0004 * -1000 = -0.4, 6000 K gives 0.00006 * 1000 = 0.06, and
        // 5000 K gives 0. A negative value makes the shader's mix extrapolate away from the warm
        // overlay.
        val temperature = if (t < 5000f) 0.0004f * (t - 5000f) else 0.00006f * (t - 5000f)
        // The shadow/highlight curves only lighten shadows and darken highlights: 0 leaves both.
        val values = floatArrayOf(params.brightness, params.contrast, params.saturation, maxOf(0f, params.shadows),
            1f + minOf(0f, params.highlight), params.hueAdjust, params.vibrance, temperature,
            params.tint / VLGLParams1InAdjust.TINT_MAX, params.apply)
        // Each values[i] goes to uniforms[i]. For example, highlight -0.3 is sent as 0.7, any
        // positive highlight is sent as 1, and tint is divided by TINT_MAX.
        for (i in values.indices) {
            if (uniforms[i] >= 0) GLES20.glUniform1f(uniforms[i], values[i])
        }
    }

    override fun collectAttributeLocations() {
        super.collectAttributeLocations()
        // glGetUniformLocation returns -1 for a name the linked program does not have.
        uniforms = IntArray(NAMES.size) { GLES20.glGetUniformLocation(mProgramHandle, NAMES[it]) }
    }

    companion object {
        private val NAMES = arrayOf("brightness", "contrast", "saturation", "shadows", "highlights",
            "hue", "vibrance", "temperature", "tint", "apply")

        private const val VERTEX_SHADER = """uniform mat4 mvpMatrix;
uniform mat4 stMatrix;
attribute vec2 position;
attribute vec2 texCoords;
varying vec2 vTexCoords;
void main() {
     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);
     vTexCoords = (stMatrix * vec4(texCoords, 0.0, 1.0)).xy;
}
"""

        /**
         * The luminance change from the shadow and highlight curves scales all three channels by
         * the same ratio; max(l, 0.0001) keeps black from dividing by zero. Tint moves the YIQ Q
         * component by tint * 0.05226, clamped to ±0.5226.
         */
        private const val FRAGMENT_SHADER_BODY = """varying vec2 vTexCoords;
uniform float brightness;
uniform float contrast;
uniform float saturation;
uniform float shadows;
uniform float highlights;
uniform float hue;
uniform float vibrance;
uniform float temperature;
uniform float tint;
uniform float apply;
const vec3 LUMA = vec3(0.2125, 0.7154, 0.0721);
void main() {
     vec4 src = texture2D(texture0, vTexCoords);
     vec3 c = clamp(src.rgb + brightness, 0.0, 1.0);
     c = clamp((c - 0.5) * (1.0 + contrast) + 0.5, 0.0, 1.0);
     float l = dot(c, LUMA);
     float sh = clamp((pow(l, 1.0 / (shadows + 1.0)) + (-0.76) * pow(l, 2.0 / (shadows + 1.0))) - l, 0.0, 1.0);
     float hl = clamp((1.0 - (pow(1.0 - l, 1.0 / (2.0 - highlights)) + (-0.8) * pow(1.0 - l, 2.0 / (2.0 - highlights)))) - l, -1.0, 0.0);
     c = clamp(c * ((l + sh + hl) / max(l, 0.0001)), 0.0, 1.0);
     c = mix(vec3(dot(c, LUMA)), c, saturation);
     mat3 toYIQ = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312);
     mat3 toRGB = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);
     vec3 yiq = toYIQ * c;
     float a = radians(hue);
     yiq.yz = mat2(cos(a), sin(a), -sin(a), cos(a)) * yiq.yz;
     c = clamp(toRGB * yiq, 0.0, 1.0);
     float mx = max(c.r, max(c.g, c.b));
     float avg = (c.r + c.g + c.b) / 3.0;
     c = mix(c, vec3(mx), (mx - avg) * (-vibrance * 3.0));
     yiq = toYIQ * c;
     yiq.z = clamp(yiq.z + tint * 0.5226 * 0.1, -0.5226, 0.5226);
     c = toRGB * yiq;
     vec3 warm = vec3(0.93, 0.54, 0.0);
     vec3 proc = mix(2.0 * c * warm, 1.0 - 2.0 * (1.0 - c) * (1.0 - warm), step(0.5, c));
     c = clamp(mix(c, proc, temperature), 0.0, 1.0);
     gl_FragColor = vec4(mix(src.rgb, c, apply), src.a);
}
"""
    }
}
