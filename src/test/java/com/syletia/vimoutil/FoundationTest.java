/*
 * Tests the time utilities: CMTime arithmetic and comparison across timescales and infinity,
 * CMTimeRange containment, CMTime surviving a plist file round trip, duration text, and
 * ObservingService delivering notifications by context and name.
 */
package com.syletia.vimoutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.syletia.vimoutil.observe.ObservingService;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.time.CMTimeUtil;
import com.syletia.vimoutil.time.TimeConvert;
import com.syletia.vimoutil.util.PlistUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FoundationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static CMTime sec(float s) {
        return CMTime.NewWithSeconds(s);
    }

    @Test
    public void timeArithmeticAndCompareAcrossTimescalesAndInfinity() {
        // One frame at 30 frames per second, i.e. value 1 on timescale 30.
        CMTime frame = CMTime.New(1, 30);
        CMTime tenth = sec(0.1f);
        // A time made from seconds uses timescale 1,000,000,000, so 0.1 s is stored as
        // 100,000,000.
        assertEquals(100000000L, tenth.value);

        // Adding different timescales yields the 1e9 scale: 1/30 s truncates to 33,333,333, plus
        // 100,000,000, giving 133,333,333. The operand frame keeps value 1.
        CMTime sum = CMTime.Add(frame, tenth);
        assertEquals(1000000000L, sum.timescale);
        assertEquals(133333333L, sum.value);
        assertEquals(1, frame.value);
        // Comparison works across timescales: 3/30 equals 0.1 s.
        assertEquals(0, CMTime.Compare(CMTime.New(3, 30), tenth));
        assertEquals(-1, CMTime.Compare(frame, tenth));
        assertEquals(1, CMTime.Compare(tenth, frame));
        // The check allows a small tolerance because 0.6 and 0.1 are not exact as floats.
        assertEquals(0.5f, CMTime.Sub(sec(0.6f), tenth).getSeconds(), 1e-6f);
        assertEquals(2.5f, CMTime.MulByFloat64(sec(1f), 2.5f).getSeconds(), 0f);

        CMTime inf = CMTime.kPositiveInfinity();
        // Infinity is larger than any finite time, and adding a finite time to it leaves it
        // infinite.
        assertEquals(1, CMTime.Compare(inf, CMTime.New(Long.MAX_VALUE / 2, 1)));
        assertEquals(-1, CMTime.Compare(sec(1e6f), inf));
        assertEquals(0, CMTime.Compare(CMTime.Add(inf, frame), inf));
        assertEquals(Float.POSITIVE_INFINITY, CMTime.Max(frame, inf).getSeconds(), 0f);
        assertEquals(0, CMTime.Compare(CMTime.Min(frame, inf), frame));
    }

    @Test
    public void rangeContainmentAndIntersection() {
        // Make takes a start and a duration, so this range runs from 1 s to 3 s.
        CMTimeRange range = CMTimeRange.Make(sec(1f), sec(2f));
        // containsTime includes the end point at 3 s, while containsTimeOpenEnd excludes it.
        assertTrue(range.containsTime(sec(3f)));
        assertFalse(range.containsTimeOpenEnd(sec(3f)));
        assertFalse(range.containsTime(sec(0.9f)));
        // The first half is 1 s to 2 s, and the midpoint at 2 s does not count as inside it.
        assertTrue(range.containsTimeInFirstHalf(sec(1.5f)));
        assertFalse(range.containsTimeInFirstHalf(sec(2f)));
        // 2.95 s lies within 0.1 s of the 3 s end, so the end margin rejects it.
        assertFalse(range.containsTimeWithEndMargin(sec(2.95f), sec(0.1f)));
        // The position relative to the range start: 2.5 − 1 = 1.5 s.
        assertEquals(0, CMTime.Compare(range.getRelativePosition(sec(2.5f)), sec(1.5f)));

        // A range starting exactly at the 3 s end does not intersect, while one starting at 2.9 s
        // does.
        assertFalse(range.intersectsWith(CMTimeRange.MakeFromTo(sec(3f), sec(4f))));
        assertTrue(range.intersectsWith(CMTimeRange.MakeFromTo(sec(2.9f), sec(4f))));
        assertTrue(CMTimeRange.Make(CMTime.kCMTimeZero(), CMTime.kPositiveInfinity()).containsTime(sec(1e6f)));
        // Going from 2 s to 1 s would need a negative duration, so the range is invalid.
        assertFalse(CMTimeRange.MakeFromTo(sec(2f), sec(1f)).isValid());
    }

    @Test
    public void timeSurvivesPlistFileRoundTrip() throws Exception {
        CMTime time = CMTime.New(12345, 600);
        NSDictionary dict = new NSDictionary();
        // The time is stored as a plist array through timeToArray, and arrayToTime reads it back
        // into a CMTime.
        dict.put("Duration", CMTimeUtil.timeToArray(time));
        dict.put("Infinite", CMTimeUtil.timeToArray(CMTime.kPositiveInfinity()));
        String path = new File(tmp.getRoot(), "project.plist").getPath();
        assertTrue(FileUtil.writeNSObjectToFile(dict, path));

        NSDictionary loaded = (NSDictionary) PlistUtil.loadPlist(path);
        CMTime back = CMTimeUtil.arrayToTime((NSArray) loaded.objectForKey("Duration"));
        assertEquals(12345, back.value);
        assertEquals(600, back.timescale);
        // Infinity survives the array form and is still flagged as positive infinity after
        // loading.
        assertTrue(CMTimeUtil.arrayToTime((NSArray) loaded.objectForKey("Infinite")).isPositiveInfinity());

        File corrupt = tmp.newFile("corrupt.plist");
        Files.write(corrupt.toPath(), "<plist><dict><key>".getBytes());
        // A truncated plist makes loadPlist return null rather than throw.
        assertNull(PlistUtil.loadPlist(corrupt));
    }

    @Test
    public void durationTextRoundsSecondsUpIntoTheNextMinute() {
        // Durations are rounded to the nearest second: 59.6 s becomes 60 s and carries into the
        // minute ("01:00"), 119.7 s becomes "0:02:00", and 61.499 s stays at "0:01:01".
        assertEquals("01:00", TimeConvert.timeToStringMMSS(59600));
        assertEquals("0:02:00", TimeConvert.timeToStringHHMMSS(119700));
        assertEquals("0:01:01", TimeConvert.timeToStringHHMMSS(61499));
    }

    @Test
    public void notificationReachesObserversOfItsContextAndName() {
        List<Object> received = new ArrayList<>();
        // Each observer is registered for one context and one notification name.
        ObservingService.addObserver(EditorNotiHelper.EDITOR_CONTEXT, EditorNotiHelper.NOTI_DECO_DELETED,
                (o, arg) -> received.add(arg));
        ObservingService.addObserver(EditorNotiHelper.EDITOR_CONTEXT, EditorNotiHelper.NOTI_STOP_PLAYBACK,
                (o, arg) -> received.add("stop"));

        EditorNotiHelper.decoDeleted("deco");
        // Only the observer for NOTI_DECO_DELETED fired, and it received the argument passed to
        // decoDeleted.
        assertEquals(List.of("deco"), received);

        // Removing the context drops both observers, so the stopPlayback call below reaches none
        // and the list stays at one entry.
        ObservingService.removeObserversInContext(EditorNotiHelper.EDITOR_CONTEXT);
        EditorNotiHelper.stopPlayback();
        assertEquals(1, received.size());
    }
}
