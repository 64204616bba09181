/*
 * Blurs a 2D texture along one direction with a Gaussian kernel. The constructor compiles the blur
 * shaders at once. setupParams adds opacity, radius, sigma and texelStep from VLGLParams1InDirBlur
 * on top of the parent's texture and matrix setup. texelStep sets both the direction and the
 * spacing of the taps, so a different vector blurs along a different axis.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20

class VLGLProgram1InDirBlur : VLGLProgram1In() {
    private var uniformAlpha = -1
    private var uniformRadius = -1
    private var uniformSigma = -1
    private var uniformTexelStep = -1

    /**
     * The companion's shader strings are initialized before any instance exists, and the parent's
     * init has already allocated the buffers.
     */
    init {
        setupWithShaders(VERTEX_SHADER_BLUR_DEFAULT, FRAGMENT_SHADER_BLUR_TEX2D)
    }

    override fun setupParams(params: VLGLParamsBase) {
        if (params !is VLGLParams1InDirBlur) return
        super.setupParams(params)

        if (uniformAlpha >= 0) {
            GLES20.glUniform1f(uniformAlpha, params.alpha)
        }
        if (uniformRadius >= 0) {
            GLES20.glUniform1f(uniformRadius, params.radius)
        }
        if (uniformSigma >= 0) {
            GLES20.glUniform1f(uniformSigma, params.sigma)
        }
        if (uniformTexelStep >= 0) {
            GLES20.glUniform2f(uniformTexelStep, params.texelStep[0], params.texelStep[1])
        }
    }

    override fun collectAttributeLocations() {
        super.collectAttributeLocations()

        uniformAlpha = GLES20.glGetUniformLocation(mProgramHandle, "opacity")
        uniformRadius = GLES20.glGetUniformLocation(mProgramHandle, "radius")
        uniformSigma = GLES20.glGetUniformLocation(mProgramHandle, "sigma")
        uniformTexelStep = GLES20.glGetUniformLocation(mProgramHandle, "texelStep")
    }

    companion object {
        /**
         * The loop adds taps at plus and minus i times texelStep for i from 1 up to radius, so
         * radius 2 reads five texels and radius 0 reads only the centre. Dividing by coeff_sum
         * cancels gaussian_prefix. With sigma 1 and radius 2, the weights 1, 0.607 and 0.135 sum
         * to 2.484 over both sides, which gives the centre a weight of 0.403. sigma is a divisor,
         * so it must be nonzero.
         */
        private const val FRAGMENT_SHADER_BLUR_BODY =
            """varying vec2 vTexCoords;
uniform float opacity;
uniform float radius;
uniform float sigma;
uniform vec2 texelStep;
void main() {
     float gaussian_prefix = 1.0 / (sqrt(2.0 * 3.1415926) * sigma);     float gaussian_exp = -0.5 / (sigma * sigma);     vec4 avgValue = vec4(0.0);
     float coeff_sum = 0.0;     float coeff = gaussian_prefix;     avgValue = texture2D(texture0, vTexCoords) * coeff;     coeff_sum += coeff;     for(float i = 1.0; i <= radius; i += 1.0) {
         coeff = gaussian_prefix * exp(gaussian_exp * i * i);         avgValue += texture2D(texture0, vTexCoords + i * texelStep) * coeff;         avgValue += texture2D(texture0, vTexCoords - i * texelStep) * coeff;         coeff_sum += 2.0 * coeff;     }
     vec4 color = avgValue / coeff_sum;
     gl_FragColor = vec4(color.rgb, color.a * opacity);
}
"""
        private const val VERTEX_SHADER_BLUR_DEFAULT = """uniform mat4 mvpMatrix;
uniform mat4 stMatrix;
attribute vec2 position;
attribute vec2 texCoords;
varying vec2 vTexCoords;
void main() {
     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);
     vTexCoords = (stMatrix * vec4(texCoords, 0.0, 1.0)).xy;
}
"""
        private var FRAGMENT_SHADER_BLUR_TEX2D =
            VLGLShaderDefs.FRAGMENT_SHADER_PREFIX_TEX2D + FRAGMENT_SHADER_BLUR_BODY
    }
}
