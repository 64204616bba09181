/*
 * Checks three UI widgets inside a plain Robolectric activity: the sectioned grid adapter, the
 * horizontal timeline scroll view and the colour item list. The calls list collects every callback
 * as a short string, and each test compares it in order. The grid test counts positions and span
 * sizes on a two-column GridLayoutManager. The scroll test moves the view from code under a range,
 * with events muted and then unmuted. The colour test lays out the list and taps one entry.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.util.CGRange2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellWidgetsTest {
    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void sectionedGridPutsAFullWidthHeaderBeforeEachSection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        recycler.setLayoutManager(grid);
        // Three sections holding 3, 0 and 2 items, so the middle one is empty.
        final int[] items = {3, 0, 2};
        SectionedGridRecyclerViewAdapter2 adapter = new SectionedGridRecyclerViewAdapter2(recycler) {
            @Override public int numOfSections() { return items.length; }
            @Override public int numOfItemsInSection(int section) { return items[section]; }
            @Override public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup p, int t) { return holder(p); }
            @Override public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup p, int t) { return holder(p); }
            @Override public void onBindSectionViewHolder(RecyclerView.ViewHolder h, int s) { calls.add("S" + s); }
            @Override public void onBindItemViewHolder(RecyclerView.ViewHolder h, int s, int i) { calls.add(s + "." + i); }
        };

        // Three headers plus 3 + 0 + 2 items give 8 positions, and the empty section still gets
        // its header.
        assertEquals(8, adapter.getItemCount());
        StringBuilder spans = new StringBuilder();
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            adapter.onBindViewHolder(holder(recycler), pos);
            // The adapter installs a span lookup on the grid: a header takes both columns (span 2)
            // and an item takes one.
            spans.append(grid.getSpanSizeLookup().getSpanSize(pos));
        }
        assertEquals(List.of("S0", "0.0", "0.1", "0.2", "S1", "S2", "2.0", "2.1"), calls);
        // Reading the spans in order: S0 is 2, its three items are 1 each, S1 and S2 are 2 each,
        // and the last two items are 1 each.
        assertEquals("21112211", spans.toString());
    }

    @Test
    public void timelineScrollStaysInItsRangeAndCanBeMuted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VLHScrollView scroll = new VLHScrollView(activity);
        View content = new View(activity);
        // Content 5000 px wide inside a 300 px wide view leaves plenty of room to scroll.
        content.setMinimumWidth(5000);
        scroll.addView(content);
        activity.setContentView(scroll, new ViewGroup.LayoutParams(300, 10));
        HostActivity.idle();
        scroll.setDelegate(new VLHScrollView.Delegate() {
            @Override public void willScroll(View v) { calls.add("will"); }
            @Override public void onScrollChanged(View v, int x, int y, int oldX, int oldY) { calls.add("x" + x); }
            @Override public void didScroll(View v) { calls.add("did"); }
        });

        // A scroll from code reports only onScrollChanged, so will and did never show up in the
        // log.
        scroll.scrollTo(1000, 0);
        scroll.setScrollRange(CGRange2.newRange(100, 300));
        scroll.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, scroll.getScrollX());    // the range holds the next move, not the present x
        // 50 is below the range start of 100, so the move lands on 100 and logs x100.
        scroll.scrollTo(50, 0);
        // Sets x to 250 without any callback.
        scroll.setScrollX_NoCallbacks(250);
        // While events are ignored, the move to 300 still happens but logs nothing.
        scroll.setIgnoreScrollingEvent(true);
        scroll.scrollTo(300, 0);
        assertEquals(300, scroll.getScrollX());
        scroll.setIgnoreScrollingEvent(false);
        // The infinite range lifts the bound, so 2000 is reached and logged.
        scroll.setScrollRange(CGRange2.newInfiniteRange());
        scroll.scrollTo(2000, 0);
        assertEquals(List.of("x1000", "x100", "x2000"), calls);
    }

    @Test
    public void colorListShowsTheDefaultThenTheSourceColorsAndReportsATap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIColorItemListView colors = new UIColorItemListView(activity, Robolectric.buildAttributeSet().build());
        // The data source returns red and green, and the list puts a Default entry first, giving
        // three rows.
        colors.setDataSource(picker -> List.of(new ColorInfo(0xFFFF0000), new ColorInfo(0xFF00FF00)));
        colors.setDelegate((picker, color) -> calls.add(Integer.toHexString(color.getArgb())));
        activity.setContentView(colors, new ViewGroup.LayoutParams(300, 40));
        HostActivity.idle();

        RecyclerView list = colors.recyclerItemList;
        assertEquals(3, list.getChildCount());
        assertEquals("Default", ((TextView) list.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
        View red = list.getChildAt(1).findViewById(R.id.view_color);
        assertEquals(0xFFFF0000, ((ColorDrawable) red.getBackground()).getColor());
        // Tapping the third row's container reports green, which toHexString prints as ff00ff00.
        list.getChildAt(2).findViewById(R.id.view_container).performClick();
        assertEquals(List.of("ff00ff00"), calls);
    }

    /**
     * A bare holder around an empty view, which is enough for the bind calls that only log.
     */
    private static RecyclerView.ViewHolder holder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }
}
