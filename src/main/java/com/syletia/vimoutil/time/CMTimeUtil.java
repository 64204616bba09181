package com.syletia.vimoutil.time;

import com.dd.plist.NSArray;
import com.dd.plist.NSNumber;

/**
 * The plist form of a time: [value, timescale, flags]. A two-entry array reads as a valid time.
 */
public class CMTimeUtil {
    public static CMTime arrayToTime(NSArray array) {
        if (array == null || array.count() < 2)
            return CMTime.kCMTimeZero();
        long value = ((NSNumber) array.objectAtIndex(0)).longValue();
        long timescale = ((NSNumber) array.objectAtIndex(1)).longValue();
        int flags = array.count() > 2 ? ((NSNumber) array.objectAtIndex(2)).intValue() : CMTime.kCMTimeFlags_Valid;
        return new CMTime(value, timescale, flags);
    }

    public static NSArray timeToArray(CMTime time) {
        return new NSArray(new NSNumber(time.value), new NSNumber(time.timescale), new NSNumber(time.flags));
    }
}
