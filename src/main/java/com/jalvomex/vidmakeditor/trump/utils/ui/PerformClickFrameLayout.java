package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout for views whose touches are handled by an OnTouchListener set in code: its
 * performClick is the one accessibility services call for them.
 */
public class PerformClickFrameLayout extends FrameLayout {
    public PerformClickFrameLayout(Context context) {
        super(context);
    }

    public PerformClickFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PerformClickFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
