package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The deco timeline's pager. Its pages are stacked vertically (horizontal drags belong to the
 * timeline scroller around it): ViewPager pages in X, every scroll is mirrored in Y (page n at a
 * scroll Y of n heights, which the deco add buttons follow), each page is moved from its horizontal
 * slot to its vertical one, and touches reach the pager with X and Y swapped. Paging can be switched
 * off while a deco is edited.
 */
public class EventViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public EventViewPager(Context context) {
        super(context);
        init();
    }

    public EventViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer(), View.LAYER_TYPE_NONE);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPagingEnabled)
            return false;
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);  // children get the event as it was
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPagingEnabled)
            return false;
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public void scrollTo(int x, int y) {
        int width = getWidth();
        super.scrollTo(x, width > 0 ? (int) ((long) x * getHeight() / width) : 0);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0)
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // position 0 = current page, 1 = the next one, -1 = the previous one; the page's
            // left edge tells its number, and its slot is that many heights down
            page.setTranslationX(page.getWidth() * -position);
            if (page.getWidth() > 0)
                page.setTranslationY((float) page.getLeft() / page.getWidth() * page.getHeight());
        }
    }
}
