/*
 * Holds one gradient's description (an identifier, a type string, a list of points and a parallel
 * list of int colors) and moves it between three forms. applyRepresentation reads a property-list
 * NSDictionary, representation() writes one back with the same keys, and the two gl getters
 * flatten the lists into primitive arrays. equals and hashCode compare by content, so two
 * instances loaded from the same dictionary compare equal.
 */
package com.syletia.vimomodule.utils

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.syletia.vimoutil.util.CGPoint
import com.syletia.vimoutil.util.CGUtil

class GradientInfo {
    /**
     * Keys read and written by applyRepresentation and representation(), plus the type strings;
     * type is never checked against the four TYPE_ values, so any string is kept.
     */
    companion object {
        // user defines
        val kTYPE = "type"
        val kPOSITIONS = "positions"
        val kCOLORS = "colors"
        val kIDENTIFIER = "identifier"
        val TYPE_LINEAR = "linear"
        val TYPE_RADIAL = "radial"
        val TYPE_DIAMOND = "diamond"
        val TYPE_REFLECT = "reflect"
    }

    var identifier = ""
    var type = GradientInfo.TYPE_LINEAR
    var positions: List<CGPoint> = ArrayList()
    var colors: List<Int> = ArrayList()

    //instance methods
    constructor(type: String) {
        // Each instance gets its own new empty lists.
        this.type = type
        positions = ArrayList()
        colors = ArrayList()
    }

    override fun equals(other: Any?): Boolean {
        // Null or any non-GradientInfo value gives false.
        val gradientInfo = other as? GradientInfo ?: return false

        if (this.identifier != gradientInfo.identifier) {
            return false
        }

        if (this.type != gradientInfo.type) {
            return false
        }

        if (this.positions.size != gradientInfo.positions.size) {
            return false
        }
        // Points are compared in order by their own equals, so the same points in a different
        // order are not equal.
        for (i in this.positions.indices) {
            if (this.positions.get(i) != gradientInfo.positions.get(i)) {
                return false
            }
        }

        if (this.colors.size != gradientInfo.colors.size) {
            return false
        }
        for (i in this.colors.indices) {
            if (this.colors.get(i) != gradientInfo.colors.get(i)) {
                return false
            }
        }
        return true
    }

    /**
     * Positions add only their count, so objects equal under equals, which always have equal
     * sizes, still hash the same; colors add the List hash, which is content-based.
     */
    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + positions.size
        result = 31 * result + colors.hashCode()
        return result
    }

    @get:JvmName("getGLPositionArray")
    val glPositionArray: FloatArray
        get() {
            // Interleaved x,y pairs, 2 floats per point; for example, point (0.2, 0.3) becomes
            // 0.2, 0.7 because y is flipped to 1 - y.
            val array = FloatArray(this.positions.size * 2)
            for (i in this.positions.indices) {
                array[2 * i + 0] = positions.get(i).x
                // change coordination system
                array[2 * i + 1] = 1.0f - positions.get(i).y
            }
            return array
        }

    @get:JvmName("getGLColorArray")
    val glColorArray: IntArray
        get() {
            // A new array is built on each access, so callers may change it without touching
            // colors.
            val array = IntArray(colors.size)
            for (i in colors.indices) {
                array[i] = colors.get(i)
            }
            return array
        }

    constructor(representation: NSDictionary) {
        applyRepresentation(representation)
    }

    fun applyRepresentation(representation: NSDictionary?) {
        if (representation == null) {
            return
        }

        // A missing key resets its field to the default instead of keeping the old value, so
        // applying a dictionary replaces all four fields.
        if (representation.containsKey(kIDENTIFIER) == true) {
            this.identifier = representation.get(kIDENTIFIER).toString()
        } else {
            this.identifier = ""
        }

        if (representation.containsKey(kTYPE) == true) {
            this.type = representation.get(kTYPE).toString()
        } else {
            this.type = GradientInfo.TYPE_LINEAR
        }


        if (representation.containsKey(kPOSITIONS)) {
            // The value must be an NSArray; any other type makes the cast throw
            // ClassCastException.
            this.positions = CGUtil.pointListFromNSArray(representation.get(kPOSITIONS) as NSArray)
        } else {
            this.positions = ArrayList()
        }


        if (representation.containsKey(kCOLORS)) {
            this.colors = CGUtil.intListFromNSArray(representation.get(kCOLORS) as NSArray)
        } else {
            this.colors = ArrayList()
        }
    }

    /**
     * Writes every key that applyRepresentation reads.
     */
    fun representation(): NSDictionary {
        val representation = NSDictionary()
        representation.put(kIDENTIFIER, this.identifier)
        representation.put(kTYPE, this.type)
        representation.put(kPOSITIONS, CGUtil.pointListToNSArray(this.positions))
        representation.put(kCOLORS, CGUtil.intListToNSArray(this.colors))
        return representation
    }

    fun copy(): GradientInfo {
        val gradientInfo = GradientInfo(this.type)
        // New lists, so list changes on the copy don't reach this object; the CGPoint objects
        // inside are shared.
        gradientInfo.positions = ArrayList(this.positions)
        gradientInfo.colors = ArrayList(this.colors)
        gradientInfo.identifier = this.identifier
        return gradientInfo
    }
}
