/*
 * Easing math: interpolate turns a position into a fraction of the way from start to end, using
 * the curve chosen by type (linear, power, sine, circular, exponential, elastic, back, bounce) and
 * the in/out/in-out mode, then scales it into the start–end range. The point, size and rect
 * overloads send each component through that same scalar function. The posMin/posMax overloads
 * first map pos to 0..1 and use period 1. The object keeps no state between calls.
 */
package com.syletia.vimoutil.interpolation

import android.util.Log
import com.syletia.vimoutil.util.CGPoint
import com.syletia.vimoutil.util.CGRect
import com.syletia.vimoutil.util.CGSize
import kotlin.math.pow

object CGInterpolation {
    /**
     * Float values of pi and pi/2, used in the sine, elastic and back curves.
     */
    const val PI = 3.14159265f
    const val PI_2 = 1.57079632f

    // user defines
    const val TYPE_LINEAR = 0
    /**
     * Curve codes for interpolate; an unknown code leaves the fraction 0, so the result is
     * startValue.
     */
    const val TYPE_QUAD = 1
    const val TYPE_CUBIC = 2
    const val TYPE_QUART = 3
    const val TYPE_SINE = 4
    const val TYPE_CIRCULAR = 5
    const val TYPE_QUINTIC = 6
    const val TYPE_EXP = 7
    const val TYPE_ELASTIC = 8
    const val TYPE_BACK = 9
    const val TYPE_BOUNCE = 10

    /**
     * With any other mode value, every curve except linear returns 0.
     */
    const val EASE_IN = 0
    const val EASE_OUT = 1
    const val EASE_INOUT = 2

    // interpolate
    fun interpolatePoint(type: Int,
                         easeMode: Int,
                         startPoint: CGPoint,
                         endPoint: CGPoint,
                         pos: Float,
                         posMin: Float,
                         posMax: Float): CGPoint {
        // Maps pos into 0..1; for example, pos 30 with range 10..50 gives (30 - 10) / 40 = 0.5.
        return interpolatePoint(type, easeMode, startPoint, endPoint, (pos - posMin) / (posMax - posMin), 1f)
    }

    fun interpolatePoint(type: Int,
                         easeMode: Int,
                         startPoint: CGPoint,
                         endPoint: CGPoint,
                         pos: Float,
                         period: Float = 1f): CGPoint {
        // x and y use the same curve and position independently.
        val newPoint = CGPoint.CGPointMake(
                interpolate(type, easeMode, startPoint.x, endPoint.x, pos, period),
                interpolate(type, easeMode, startPoint.y, endPoint.y, pos, period))

        return newPoint
    }

    fun interpolateSize(type: Int,
                        easeMode: Int,
                        startSize: CGSize,
                        endSize: CGSize,
                        pos: Float,
                        posMin: Float,
                        posMax: Float): CGSize {
        return interpolateSize(type, easeMode, startSize, endSize, (pos - posMin) / (posMax - posMin), 1f)
    }

    fun interpolateSize(type: Int,
                        easeMode: Int,
                        startSize: CGSize,
                        endSize: CGSize,
                        pos: Float,
                        period: Float = 1f): CGSize {
        val newSize = CGSize.CGSizeMake(
                interpolate(type, easeMode, startSize.width, endSize.width, pos, period),
                interpolate(type, easeMode, startSize.height, endSize.height, pos, period))
        return newSize
    }

    fun interpolateRect(type: Int,
                        easeMode: Int,
                        startRect: CGRect,
                        endRect: CGRect,
                        pos: Float,
                        posMin: Float,
                        posMax: Float): CGRect {
        return interpolateRect(type, easeMode, startRect, endRect, (pos - posMin) / (posMax - posMin), 1f)
    }

    fun interpolateRect(type: Int,
                        easeMode: Int,
                        startRect: CGRect,
                        endRect: CGRect,
                        pos: Float,
                        period: Float = 1f): CGRect {
        // Origin and size are interpolated on their own, so the far edge follows origin plus size.
        val rect = CGRect()
        rect.origin = interpolatePoint(type, easeMode, startRect.origin, endRect.origin, pos, period)
        rect.size = interpolateSize(type, easeMode, startRect.size, endRect.size, pos, period)
        return rect
    }

    fun interpolate(type: Int, easeMode: Int,
                    startValues: FloatArray,
                    endValues: FloatArray,
                    ipValues: FloatArray,
                    pos: Float,
                    period: Float = 1f) {
        // The loop length comes from ipValues, so startValues and endValues must be at least as
        // long or indexing throws.
        val len = ipValues.size
        for (i in 0..len - 1) {
            ipValues[i] = interpolate(type, easeMode, startValues[i], endValues[i], pos, period)
        }
    }

    fun interpolate(type: Int,
                    easeMode: Int,
                    startValue: Float,
                    endValue: Float,
                    posCur: Float,
                    posMin: Float,
                    posMax: Float): Float {
        return interpolate(type, easeMode, startValue, endValue, (posCur - posMin) / (posMax - posMin), 1f)
    }

    // TODO: period를 time에 적용해야할 듯...
    fun interpolate(type: Int,
                    easeMode: Int,
                    startValue: Float,
                    endValue: Float,
                    pos: Float,
                    period: Float = 1f): Float {
        // A period of zero or less returns startValue before any division takes place.
        if (period <= 0f) {
            return startValue
        }

        // For example, pos 0.5 with period 2 gives 0.25; the value is not clamped, so positions
        // past the period go into the curves unchanged.
        val normalizedPos = pos / period

        var result = 0.0f
        // TODO: consider pos > period

        // compute interpolation
        when (type) {
            TYPE_LINEAR -> {
                result = computeLinear(normalizedPos)
            }

            TYPE_QUAD -> {
                result = computeQuadratic(normalizedPos, easeMode)
            }

            TYPE_CUBIC -> {
                result = computeCubic(normalizedPos, easeMode)
            }

            TYPE_QUART -> {
                result = computeQuartic(normalizedPos, easeMode)
            }

            TYPE_SINE -> {
                result = computeSine(normalizedPos, easeMode)
            }

            TYPE_CIRCULAR -> {
                result = computeCircular(normalizedPos, easeMode)
            }

            TYPE_QUINTIC -> {
                result = computeQuintic(normalizedPos, easeMode)
            }

            TYPE_EXP -> {
                result = computeExp(normalizedPos, easeMode)
            }

            TYPE_ELASTIC -> {
                result = computeElastic(normalizedPos, easeMode)
            }

            TYPE_BACK -> {
                result = computeBack(normalizedPos, easeMode)
            }

            TYPE_BOUNCE -> {
                result = computeBounce(normalizedPos, easeMode)
            }
        }

        // Scales the fraction; for example, start 10, end 30 and fraction 0.25 give 15. Elastic
        // and back fractions can leave 0..1, so the result can overshoot either end.
        return startValue + (endValue - startValue) * result
    }

    private fun computeLinear(x: Float): Float {
        //0 <= x <= 1
        return x
    }

    /**
     * In-out joins 2x² and -2x² + 4x - 1, which meet at 0.5 when x = 0.5 and reach 1 at x = 1.
     */
    private fun computeQuadratic(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        var result: Float  = 0.0f
        when (easeMode) {
            EASE_IN ->
                result = x * x
            EASE_OUT ->
                result = -x * (x - 2.0f)
            EASE_INOUT ->
                if (x < 0.5f)
                    result = x * (2.0f * x)
                else
                    result = -2.0f * x * (x - 2.0f) - 1.0f
        }
        return result
    }

    /**
     * In-out scales each half so both give 0.5 at x = 0.5: 4·0.125 and 4·(-0.125) + 1.
     */
    private fun computeCubic(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        val result: Float

        when (easeMode) {
            EASE_IN ->
                result = x.pow(3)
            EASE_OUT ->
                result = 1.0f + (x - 1.0f).pow(3)
            EASE_INOUT ->
                if (x < 0.5f)
                    result = 4.0f * x.pow(3)
                else
                    result = 4.0f * (x - 1.0f).pow(3) + 1.0f

            else -> return 0.0f
        }
        return result
    }

    /**
     * Same in-out split as cubic: 8·0.0625 = 0.5 on both sides at x = 0.5.
     */
    private fun computeQuartic(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        val result: Float

        when (easeMode) {
            EASE_IN ->
                result = x.pow(4)
            EASE_OUT ->
                result = 1.0f - (x - 1.0f).pow(4)
            EASE_INOUT ->
                if (x < 0.5f)
                    result = 8.0f * x.pow(4)
                else
                    result = -8.0f * (x - 1.0f).pow(4) + 1.0f

            else -> return 0.0f
        }
        return result
    }

    /**
     * 16·(0.5)⁵ = 0.5, so the in-out halves meet at the midpoint.
     */
    private fun computeQuintic(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        val result: Float

        when (easeMode) {
            EASE_IN ->
                result = x.pow(5)

            EASE_OUT ->
                result = 1.0f + (x - 1.0f).pow(5)


            EASE_INOUT ->
                if (x < 0.5f)
                    result = 16.0f * x.pow(5)
                else
                    result = 16.0f * (x - 1.0f).pow(5) + 1.0f

            else ->
                return 0.0f
        }
        return result
    }

    /**
     * Ease-in is sin((x-1)·pi/2) + 1, which runs 0 to 1; in-out, (1 - cos(pi·x)) / 2, is 0.5 at
     * the midpoint.
     */
    private fun computeSine(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        val result: Float
        when (easeMode) {
            EASE_IN ->
                result = Math.sin(((x - 1.0f) * PI_2).toDouble()).toFloat() + 1.0f
            EASE_OUT ->
                result = Math.sin((x * PI_2).toDouble()).toFloat()
            EASE_INOUT ->
                result = (1.0f - Math.cos((x * PI).toDouble()).toFloat()) * 0.5f
            else -> return 0.0f
        }
        return result
    }

    /**
     * Quarter-circle arcs; for x outside 0..1 the sqrt argument can go negative, and Math.sqrt
     * then returns NaN.
     */
    private fun computeCircular(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        val result: Float

        when (easeMode) {
            EASE_IN ->
                result = 1.0f - Math.sqrt((1.0f - x * x).toDouble()).toFloat()
            EASE_OUT ->
                result = Math.sqrt(((2.0f - x) * x).toDouble()).toFloat()
            EASE_INOUT ->
                if (x < 0.5f)
                    result = (1.0f - Math.sqrt((1.0f - 4.0f * x * x).toDouble()).toFloat()) * 0.5f
                else
                    result = (1.0f + Math.sqrt((-(2.0f * x - 3.0f) * (2.0f * x - 1.0f)).toDouble()).toFloat()) * 0.5f

            else -> return 0.0f
        }
        return result
    }

    /**
     * The endpoints are pinned because the raw formula gives 2⁻¹⁰, about 0.001, at x = 0 instead
     * of 0, and the same amount short of 1 at x = 1.
     */
    private fun computeExp(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        var result: Float
        when (easeMode) {
            EASE_IN -> {
                result = 0.0f
                if (x != 0.0f) {
                    result = Math.pow(2.0, (10 * (x - 1)).toDouble()).toFloat()
                }
                return result
            }

            EASE_OUT -> {
                result = 1.0f
                if (x != 1.0f) {
                    result = 1.0f - Math.pow(2.0, (-10.0f * x).toDouble()).toFloat()
                }
                return result
            }

            EASE_INOUT -> {
                result = 0.0f
                if (x != 0.0f) {
                    result = 1.0f
                    if (x != 1.0f) {
                        if (x < 0.5f) {
                            result = Math.pow(2.0, (20.0f * x - 10.0f).toDouble()).toFloat() * 0.5f
                        } else {
                            result = Math.pow(2.0, (-20.0f * x + 10).toDouble()).toFloat() * -0.5f + 1.0f
                        }
                    }
                }
                return result
            }

            else -> return 0.0f
        }
    }

    /**
     * A sine wave times an exponential envelope; ease-in gives sin(13·pi/2) = 1 at x = 1, and the
     * values swing below 0 before then. Endpoints match only within the precision of the Float
     * PI_2.
     */
    private fun computeElastic(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        val result: Float
        when (easeMode) {
            EASE_IN ->
                result = Math.sin((13.0f * PI_2 * x).toDouble()).toFloat() * Math.pow(2.0, (10.0f * (x - 1.0f)).toDouble()).toFloat()
            EASE_OUT ->
                result = Math.sin((-13.0f * PI_2 * (x + 1.0f)).toDouble()).toFloat() * Math.pow(2.0, (-10.0f * x).toDouble()).toFloat() + 1.0f
            EASE_INOUT ->
                if (x < 0.5f)
                    result = Math.sin((13.0f * PI_2 * 2.0f * x).toDouble()).toFloat() * Math.pow(2.0, (10.0f * (2.0f * x - 1.0f)).toDouble()).toFloat() * 0.5f
                else
                    result = (Math.sin((-13.0f * PI_2 * (2.0f * x - 1.0f + 1.0f)).toDouble()).toFloat() * Math.pow(2.0, (-10.0f * (2.0f * x - 1.0f)).toDouble()).toFloat() + 2.0f) * 0.5f

            else -> return 0.0f
        }
        return result
    }

    /**
     * Ease-in is x³ - x·sin(pi·x), which dips below 0: at x = 0.5 it is 0.125 - 0.5 = -0.375.
     * Ease-out mirrors it as 1 - f(1 - x).
     */
    private fun computeBack(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        val result: Float
        when (easeMode) {
            EASE_IN ->
                result = x.pow(3) - x * Math.sin((PI * x).toDouble()).toFloat()

            EASE_OUT -> {
                val x1 = 1.0f - x
                result = 1.0f - (x1.pow(3) - x1 * Math.sin((PI * x1).toDouble()).toFloat())
                return result
            }
            EASE_INOUT -> {
                val x2: Float
                if (x < 0.5f) {
                    x2 = 2.0f * x
                    result = (x2.pow(3) - x2 * Math.sin((PI * x2).toDouble()).toFloat()) * 0.5f
                } else {
                    // 1 - (2x - 1) = 2 - 2x runs from 1 down to 0 over the second half, which
                    // mirrors the first half about the midpoint.
                    x2 = 1.0f - (2.0f * x - 1.0f)
                    result = (1.0f - (x2.pow(3) - x2 * Math.sin((PI * x2).toDouble()).toFloat())) * 0.5f + 0.5f
                }
            }
            else -> return 0.0f
        }
        return result
    }

    private fun computeBounceEaseIn(x: Float): Float {
        // Ease-in is ease-out mirrored: 1 - out(1 - x).
        val x1 = 1.0f - x
        return 1.0f - computeBounceEaseOut(x1)
    }

    private fun computeBounceEaseOut(x: Float): Float {
        val result: Float

        // Four quadratic arcs chosen by threshold; the first gives 0 at x = 0, and the last gives
        // 10.8 - 20.52 + 10.72 = 1 at x = 1.
        if (x < 0.36363637f) {
            result = 121.0f * x * x / 16.0f
        } else if (x < 0.72727275f) {
            result = 9.075f * x * x - x * 9.9f + 3.4f
        } else if (x < 0.9f) {
            result = 12.066482f * x * x - x * 19.635458f + 8.898061f
        } else {
            result = 10.8f * x * x - x * 20.52f + 10.72f
        }
        return result
    }

    private fun computeBounce(x: Float, easeMode: Int): Float {
        //0 <= x <= 1
        val result: Float
        when (easeMode) {
            EASE_IN ->
                result = computeBounceEaseIn(x)
            EASE_OUT ->
                result = computeBounceEaseOut(x)
            EASE_INOUT ->
                if (x < 0.5f)
                    // Each half is scaled by 0.5; both sides give 0.5 at x = 0.5, since 0.5·(1 -
                    // out(0)) and 0.5·(1 + out(0)) are both 0.5.
                    result = 0.5f * computeBounceEaseIn(x * 2.0f)
                else
                    result = 0.5f * (1.0f + computeBounceEaseOut(x * 2.0f - 1.0f))
            else -> return 0.0f
        }
        return result
    }

    /**
     * Checks the linear curve by logging under tag "tester"; with start -1, end 1 and range
     * -100..100, the logged values should be 0, 0.5, -0.5, -1, 1, 0.7 and -0.8.
     */
    fun unitTest() {

        var result_str = ""
        // testLinear
        val zero = 0 //TYPE_LINEAR
        // 20 in 0..100 normalizes to 0.2, so value0 is 20.
        var value0 = interpolate(zero, zero, 0f, 100f, 20f, 0f, 100f)
        result_str += interpolate(zero, zero, -1f, 1f, 0f, -100f, 100f).toString() + ", "
        result_str += interpolate(zero, zero, -1f, 1f, 50f, -100f, 100f).toString() + ", "
        result_str += interpolate(zero, zero, -1f, 1f, -50f, -100f, 100f).toString() + ", "
        result_str += interpolate(zero, zero, -1f, 1f, -100f, -100f, 100f).toString() + ", "
        result_str += interpolate(zero, zero, -1f, 1f, 100f, -100f, 100f).toString() + ", "
        result_str += interpolate(zero, zero, -1f, 1f, 70f, -100f, 100f).toString() + ", "
        result_str += interpolate(zero, zero, -1f, 1f, -80f, -100f, 100f).toString()

        Log.d("tester", " values = " + value0 + ", " + result_str)
    }
}
