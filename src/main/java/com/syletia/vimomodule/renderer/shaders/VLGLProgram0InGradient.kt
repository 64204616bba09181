/*
 * Builds GL programs that fill the quad with a two-color gradient, which is linear, radial,
 * diamond or reflected. createProgram picks a fragment shader by type string and pairs it with one
 * shared vertex shader, which passes each vertex's fragPositions to the fragment stage as
 * fragCoords. setupParams accepts only gradient parameters. It lets the base class bind the MVP
 * matrix and positions, then binds fragPoints and uploads the start and end points and the two
 * colors as uniforms. Locations come from collectAttributeLocations, and a location of -1 skips
 * its upload.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20

import com.syletia.vimomodule.renderer.GLHelper
import com.syletia.vimomodule.utils.GradientInfo

import java.nio.FloatBuffer

class VLGLProgram0InGradient : VLGLProgram0In() {
    companion object {
        /**
         * Only position goes through mvpMatrix; fragPositions reaches the fragment shader
         * untransformed and interpolated, so gradient coordinates do not depend on the MVP matrix.
         */
        private const val VERTEX_SHADER_DEFAULT = "" +
                "uniform mat4 mvpMatrix;\n" +
                "attribute vec2 position;\n" +
                "attribute vec2 fragPositions;\n" +
                "varying vec2 fragCoords;\n" +
                "void main() {\n" +
                "     gl_Position = mvpMatrix * vec4(position, 0.0, 1.0);\n" +
                "     fragCoords = fragPositions;\n" +
                "}\n"

        /**
         * Projects the fragment's offset onto the unit start-to-end direction, divided by their
         * distance and clamped. For example, start (0,0), end (1,0) and fragment (0.5,0.3) give
         * len 0.5 and an even mix; points before start get startColor and points past end get
         * endColor.
         */
        private const val FRAGMENT_SHADER_LINEAR_GRAD_BODY = "" +
                "precision mediump float;\n" +
                "varying vec2 fragCoords;\n" +
                "uniform vec2 startPos;\n" +
                "uniform vec2 endPos;\n" +
                "uniform vec4 startColor;\n" +
                "uniform vec4 endColor;\n" +
                "void main() {\n" +
                "     vec2 direction = normalize(endPos - startPos);\n" +
                "     float dist = distance(startPos, endPos);\n" +
                "     vec2 position = fragCoords - startPos;\n" +
                "     float len = clamp(dot(direction, position) / dist, 0.0, 1.0);\n" +
                "     float mixture = smoothstep(0.0, 1.0, len);\n" +
                "     gl_FragColor = mix(startColor, endColor, mixture);\n" +
                "}\n"

        /**
         * Uses distance from startPos over the start-to-end radius. For example, start (0.5,0.5),
         * end (1,0.5) and fragment (0.75,0.5) give 0.25/0.5 = 0.5; smoothstep clamps values above
         * 1 to endColor.
         */
        private const val FRAGMENT_SHADER_RADIAL_GRAD_BODY = "" +
                "precision mediump float;\n" +
                "varying vec2 fragCoords;\n" +
                "uniform vec2 startPos;\n" +
                "uniform vec2 endPos;\n" +
                "uniform vec4 startColor;\n" +
                "uniform vec4 endColor;\n" +
                "void main() {\n" +
                "     float len = distance(startPos, fragCoords) / distance(startPos, endPos);\n" +
                "     float mixture = smoothstep(0.0, 1.0, len);\n" +
                "     gl_FragColor = mix(startColor, endColor, mixture);\n" +
                "}\n"

        /**
         * Divides the L1 length of the offset by the L1 length of the unit direction. For example,
         * start (0,0), end (1,0) and fragment (0.3,0.2) give (0.3+0.2)/1 = 0.5.
         */
        private const val FRAGMENT_SHADER_DIAMOND_GRAD_BODY = "" +
                "precision mediump float;\n" +
                "varying vec2 fragCoords;\n" +
                "uniform vec2 startPos;\n" +
                "uniform vec2 endPos;\n" +
                "uniform vec4 startColor;\n" +
                "uniform vec4 endColor;\n" +
                "void main() {\n" +
                "     vec2 direction = normalize(endPos - startPos);\n" +
                "     vec2 position = fragCoords - startPos;\n" +
                "     float len = (abs(position.x) + abs(position.y)) / (abs(direction.x) + abs(direction.y));\n" +
                "     float mixture = smoothstep(0.0, 1.0, len);\n" +
                "     gl_FragColor = mix(startColor, endColor, mixture);\n" +
                "}\n"

        /**
         * Same as linear but takes the absolute projection, so the gradient mirrors around
         * startPos: fragment (-0.5,0) gets the same color as (0.5,0) for start (0,0), end (1,0).
         */
        private const val FRAGMENT_SHADER_REFLECT_GRAD_BODY = "" +
                "precision mediump float;\n" +
                "varying vec2 fragCoords;\n" +
                "uniform vec2 startPos;\n" +
                "uniform vec2 endPos;\n" +
                "uniform vec4 startColor;\n" +
                "uniform vec4 endColor;\n" +
                "void main() {\n" +
                "     vec2 direction = normalize(endPos - startPos);\n" +
                "     float dist = distance(startPos, endPos);\n" +
                "     vec2 position = fragCoords - startPos;\n" +
                "     float len = clamp(abs(dot(direction, position)) / dist, 0.0, 1.0);\n" +
                "     float mixture = smoothstep(0.0, 1.0, len);\n" +
                "     gl_FragColor = mix(startColor, endColor, mixture);\n" +
                "}\n"

        /**
         * A type string matching none of the four constants returns an instance on which
         * setupWithShaders was never called.
         */
        fun createProgram(type : String): VLGLProgram0InGradient {
            val vlglProgram0InGradient = VLGLProgram0InGradient()
            if (type == GradientInfo.TYPE_LINEAR) {
                vlglProgram0InGradient.setupWithShaders(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER_LINEAR_GRAD_BODY)
            } else if (type == GradientInfo.TYPE_RADIAL) {
                vlglProgram0InGradient.setupWithShaders(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER_RADIAL_GRAD_BODY)
            } else if (type == GradientInfo.TYPE_DIAMOND) {
                vlglProgram0InGradient.setupWithShaders(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER_DIAMOND_GRAD_BODY)
            } else if (type == GradientInfo.TYPE_REFLECT) {
                vlglProgram0InGradient.setupWithShaders(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER_REFLECT_GRAD_BODY)
            }
            return vlglProgram0InGradient
        }
    }

    //Vertex
    protected var fragCoordBuffer: FloatBuffer? = null

    //Attributes
    protected var attributeFragPositions = -1

    //Uniform
    protected var uniformStartPos = -1
    protected var uniformEndPos = -1
    protected var uniformStartColor = -1
    protected var uniformEndColor = -1

    // Public Method

    override fun setupParams(params: VLGLParamsBase) {
        // Checking before super means other parameter types leave this call with no GL state set
        // at all, not even the MVP matrix or positions.
        if (params !is VLGLParams0InGradient) {
            return
        }
        super.setupParams(params)

        if (attributeFragPositions >= 0) {
            // Stride 4 * 2 bytes is two floats per vertex, matching the vec2 attribute.
            GLES20.glVertexAttribPointer(attributeFragPositions,2, GLES20.GL_FLOAT,false,4 * 2, GLHelper.fillFloatBuffer(fragCoordBuffer!!, params.fragPoints))
            GLES20.glEnableVertexAttribArray(attributeFragPositions)
        }

        //Set Uniform
        if (uniformStartPos >= 0) {
            // points holds start x,y at indices 0,1 and end x,y at 2,3, in the same space as
            // fragPoints, since the shaders compare them with fragCoords.
            GLES20.glUniform2f(uniformStartPos, params.points[0], params.points[1])
        }

        if (uniformEndPos >= 0) {
            GLES20.glUniform2f(uniformEndPos, params.points[2], params.points[3])
        }

        if (uniformStartColor >= 0) {
            // colors[0] is the start color and colors[1] is the end color; each int is turned by
            // floatsFromIntColor into the four floats of one vec4.
            GLES20.glUniform4fv(uniformStartColor, 1, FloatBuffer.wrap(GLHelper.floatsFromIntColor(params.colors[0])))
        }

        if (uniformEndColor >= 0) {
            GLES20.glUniform4fv(uniformEndColor, 1, FloatBuffer.wrap(GLHelper.floatsFromIntColor(params.colors[1])))
        }
    }

    // Protected Method

    override fun initBuffers() {
        super.initBuffers()
        fragCoordBuffer = GLHelper.createFloatBuffer(MAX_FLOAT_BUFFER_CAPACITY)
    }

    override fun collectAttributeLocations() {
        // super runs first to fill in the mvpMatrix and position locations. The names below must
        // match the shader identifiers exactly, because a missing name yields -1.
        super.collectAttributeLocations()

        //attribute
        attributeFragPositions = GLES20.glGetAttribLocation(mProgramHandle, "fragPositions")

        //uniform
        uniformStartPos = GLES20.glGetUniformLocation(mProgramHandle, "startPos")
        uniformEndPos = GLES20.glGetUniformLocation(mProgramHandle, "endPos")
        uniformStartColor = GLES20.glGetUniformLocation(mProgramHandle, "startColor")
        uniformEndColor = GLES20.glGetUniformLocation(mProgramHandle, "endColor")
    }
}
