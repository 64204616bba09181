/*
 * Describes a paint source that is nothing, an ARGB color, a named pattern image or a gradient,
 * and converts it to and from a plist NSDictionary. The public type string is mirrored by a
 * private integer code, and the isX checks read that code, so every type change must go through
 * the type setter. Only the field that matches the current type is written out, compared or
 * hashed. ARGB channels are packed into one Int, with alpha in the top byte.
 */
package com.syletia.vimomodule.utils

import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.flagstone.transform.datatype.Color

class ColorInfo {
    companion object {
        // Type definitions
        const val TYPE_NULL         = "null"        // 아무 색조합 방식이 정의되지 않은 상태
        const val TYPE_ARGB         = "argb"        // ARGB 컬러 (값으로 표현)
        const val TYPE_PATTERN      = "pattern"     // 패턴 이미지 (파일 이름으로 표현)
        const val TYPE_GRADIENT     = "gradient"    // 그라디언트 (GradientInfo로 표현)
        const val TYPE_IMAGE        = "image"       // 임의의 이미지를 패턴으로 사용하는 경우

        // parser type code
        private const val TYPE_CODE_NULL         = 0
        private const val TYPE_CODE_ARGB         = 1
        private const val TYPE_CODE_PATTERN      = 2
        private const val TYPE_CODE_GRADIENT     = 3
        private const val TYPE_CODE_IMAGE        = 4

        // representation keys
        private const val kCOLOR_TYPE       = "Type"
        private const val kCOLOR_ARGB       = "ARGB"
        private const val kCOLOR_GRADIENT   = "Gradient"
        private const val kCOLOR_PATTERN    = "Pattern"

        // static generator for some colors
        fun NONE(): ColorInfo {
            return ColorInfo()
        }
        fun TRANSPARENT(): ColorInfo {
            return ColorInfo(0x00000000)
        }
        fun WHITE(): ColorInfo {
            return ColorInfo(0xFFFFFFFF.toInt())
        }
        fun BLACK(): ColorInfo {
            return ColorInfo(0xFF000000.toInt())
        }
        fun GRAY(): ColorInfo {
            return ColorInfo(0xFF888888.toInt())
        }
        fun RED(): ColorInfo {
            return ColorInfo(0xFFFF0000.toInt())
        }
        fun GREEN(): ColorInfo {
            return ColorInfo(0xFF00FF00.toInt())
        }
        fun BLUE(): ColorInfo {
            return ColorInfo(0xFF0000FF.toInt())
        }
        fun MAGENTA(): ColorInfo {
            return ColorInfo(0xFFFF00FF.toInt())
        }
        fun YELLOW(): ColorInfo {
            return ColorInfo(0xFFFFFF00.toInt())
        }
        fun CYAN(): ColorInfo {
            return ColorInfo(0xFF00FFFF.toInt())
        }
    }

    /* Properties */
    // type
    private var typeValue: String = TYPE_NULL
    /**
     * Only the type setter keeps this in step with typeValue. The initial 0 equals TYPE_CODE_NULL,
     * which matches the initial TYPE_NULL.
     */
    private var typeCode: Int = 0

    var type: String
        get() { return typeValue }
        set(value) {
            typeValue = value
            // Any string not listed here maps to the null code, so isNone() becomes true while
            // type still returns that string.
            typeCode = when (value) {
                TYPE_NULL -> TYPE_CODE_NULL
                TYPE_ARGB -> TYPE_CODE_ARGB
                TYPE_GRADIENT -> TYPE_CODE_GRADIENT
                TYPE_PATTERN -> TYPE_CODE_PATTERN
                else -> TYPE_CODE_NULL
            }
        }

    // parameter 1: ARGB
    var argb: Int = 0xFF000000.toInt()

    // parameter 2: Pattern image file name
    var patternName: String = ""

    // parameter 3: Gradient info (only for type-gradient)
    var gradientInfo: GradientInfo? = null

    /* Constructor */
    // null case (default)
    constructor() {
        type = TYPE_NULL
        // The no-arg constructor sets argb to 0. This differs from the opaque black field
        // initializer that the dictionary constructor starts from.
        argb = 0
        patternName = ""
        gradientInfo = null
    }

    // argb
    constructor(argbColor: Int) {
        type = TYPE_ARGB
        argb = argbColor
        patternName = ""
        gradientInfo = null
    }

    // dict
    constructor(info: NSDictionary) {
        // Starts from the field initializers (null type, opaque black, empty pattern name, no
        // gradient) and then applies the dictionary.
        applyRepresentation(info)
    }

    // copy
    constructor(colorInfo: ColorInfo) {
        type = colorInfo.type
        argb = colorInfo.argb
        patternName = colorInfo.patternName
        // The gradient is cloned through its own copy(), so the two instances do not hold the same
        // GradientInfo object.
        gradientInfo = colorInfo.gradientInfo?.copy()
    }

    // default color, and restore from dict
    constructor(info: NSDictionary?, defaultValue: ColorInfo): this(defaultValue) {
        // Copies the default first, and the dictionary then overrides it key by key. A null
        // dictionary therefore yields a plain copy of defaultValue.
        applyRepresentation(info)
    }

    /* Accessors */
    // color type check
    fun isNone():Boolean { return typeCode == TYPE_CODE_NULL }
    fun isARGB():Boolean { return typeCode == TYPE_CODE_ARGB }
    fun isGradient():Boolean { return typeCode == TYPE_CODE_GRADIENT }
    fun isPattern():Boolean { return typeCode == TYPE_CODE_PATTERN }
    // transparent color (means clear color...)
    fun isTransparent():Boolean { return (isARGB() && ((argb shr 24) and 0xFF) == 0) }

    /* ARGB Related accessors */
    // alpha (or opacity)
    var opacity:Int
        get() { return if (isARGB()) alpha else 255 }
        set(value) { if (isARGB()) { alpha = value } }
    /**
     * Channel getters shift and then mask with 0xFF, so the sign from arithmetic shr drops out:
     * 0xFF000000.toInt() is negative, yet shr 24 and 0xFF gives 255. Setters mask their input too,
     * so alpha = 300 stores 44. Setting alpha to 0x80 on 0xFF112233 gives 0x80112233.
     */
    var alpha:Int
        get() { return (argb shr 24) and 0xFF }
        set(value) { argb = (argb and 0x00FFFFFF) or ((value and 0xFF) shl 24) }
    // red
    var red:Int
        get() { return (argb shr 16) and 0xFF }
        set(value) { argb = (argb and 0xFF00FFFF.toInt()) or ((value and 0xFF) shl 16) }
    // green
    var green:Int
        get() { return (argb shr 8) and 0xFF }
        set(value) { argb = (argb and 0xFFFF00FF.toInt()) or ((value and 0xFF) shl 8) }
    // blue
    var blue:Int
        get() { return argb and 0xFF }
        set(value) { argb = (argb and 0xFFFFFF00.toInt()) or (value and 0xFF) }

    /* SWF Related accessors */
    // Flash color
    fun swfColor(): Color? {
        // Every non-ARGB type yields null.
        return if (isARGB()) { ColorConverter.intToColor(argb) }
        else null
    }

    /* 구조체 내부에서만 쓰이는 equal 오퍼레이터 */
    private fun isEqualTo(c: ColorInfo): Boolean {
        // 타입이 같아야 함
        if (type != c.type) return false
        // 타입 별로 세부적으로 비교
        return when(type) {
            // The types already match here, so only the field that type uses is compared. Under
            // the null type or an unlisted type, any two instances are equal.
            TYPE_ARGB -> (argb == c.argb)
            TYPE_GRADIENT -> gradientInfo!!.equals(c.gradientInfo)
            TYPE_PATTERN -> patternName == c.patternName
            else -> true
        }
    }

    // data task
    fun applyRepresentation(dict: NSDictionary?) {
        if (dict == null) { return }
        // 새로 생성하는 경우는 모두 디폴트 상태에서 시작한다는 보장이 되므로 type이 포함되지 않아도 문제되지 않는다..
        // type
        if (dict.containsKey(kCOLOR_TYPE)) {
            // Keys are checked in a fixed order, and each payload key overwrites type. A
            // dictionary holding both ARGB and Pattern therefore ends up as a pattern. Type
            // decides the result only when no payload key is present, and a missing key leaves the
            // current value rather than resetting it.
            type = dict.objectForKey(kCOLOR_TYPE).toString()
        }
        // argb
        if (dict.containsKey(kCOLOR_ARGB)) {
            type = ColorInfo.TYPE_ARGB
            // A value that is not an NSNumber makes this cast throw ClassCastException.
            argb = (dict.objectForKey(kCOLOR_ARGB) as NSNumber).intValue()
        }
        // Pattern
        if (dict.containsKey(kCOLOR_PATTERN)) {
            type = ColorInfo.TYPE_PATTERN
            patternName = dict.objectForKey(kCOLOR_PATTERN).toString()
        }
        // Gradient
        if (dict.containsKey(kCOLOR_GRADIENT)) {
            type = ColorInfo.TYPE_GRADIENT
            gradientInfo = GradientInfo(dict.objectForKey(kCOLOR_GRADIENT) as NSDictionary)
        }
    }

    fun representation(): NSDictionary {
        val dict = NSDictionary()
        // type
        dict.put(kCOLOR_TYPE, type)
        // argb
        if (isARGB()) {
            // argb is stored as a plist number and read back with intValue(), so negative packed
            // values such as opaque colors keep their bits.
            dict.put(kCOLOR_ARGB, argb)
        }
        // pattern
        if (isPattern()) {
            dict.put(kCOLOR_PATTERN, patternName)
        }
        // gradient
        if (isGradient()) {
            dict.put(kCOLOR_GRADIENT, gradientInfo!!.representation())
        }
        return dict
    }

    fun copy(): ColorInfo {
        val ret = ColorInfo()
        ret.type = type
        ret.argb = argb
        ret.patternName = patternName
        ret.gradientInfo = gradientInfo?.copy()
        return ret
    }

    /* Equality Interface */
    override fun equals(other: Any?): Boolean {
        return other is ColorInfo && isEqualTo(other)
    }

    override fun hashCode(): Int {
        return when (type) {
            // Hashes only the field that equals compares for the type. Gradient and the other
            // types hash by type alone, which still gives equal instances equal hashes.
            TYPE_ARGB -> 31 * type.hashCode() + argb
            TYPE_PATTERN -> 31 * type.hashCode() + patternName.hashCode()
            else -> type.hashCode()
        }
    }
}
