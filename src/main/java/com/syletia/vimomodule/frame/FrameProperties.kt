/*
 * Base for per-frame property sets whose archive, unarchive, copy and interpolate do nothing or
 * return empty or null, so subclasses supply the behaviour.
 */
package com.syletia.vimomodule.frame

import com.dd.plist.NSDictionary

open class FrameProperties {
    constructor() {}
    constructor(source: FrameProperties) {}
    /**
     * The open unarchiveFrom runs here, before any subclass property initializers.
     */
    constructor(representation: NSDictionary) {
        unarchiveFrom(representation)
    }

    open fun archive(): NSDictionary {
        return NSDictionary()
    }



    open fun archiveTo(target: NSDictionary) {
        //override
    }

    open fun unarchiveFrom(source: NSDictionary) {
        //override
    }


    open fun copy():FrameProperties? {
        return null
    }


    open fun interpolate(type: Int, easeMode: Int, prevProperties: FrameProperties, nextProperties: FrameProperties, position: Float, period: Float) {
    }
}
