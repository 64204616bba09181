package com.siebeprojects.samples.keyboardheight;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Small working replacement for an outside sample class that no package registry serves. The
 * activity keeps adjustNothing, so its own views never move; this invisible, zero-width popup
 * resizes with the soft keyboard instead, and the height it loses is the keyboard's height.
 */
public class KeyboardHeightProvider extends PopupWindow {
    private final Activity mActivity;
    private final View mPopupView;
    private final View mParentView;
    private KeyboardHeightObserver mObserver;
    private int mLastHeight = -1;
    private boolean mClosed = false;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::handleLayout;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        mActivity = activity;
        mPopupView = new FrameLayout(activity);
        setContentView(mPopupView);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));

        mParentView = activity.findViewById(android.R.id.content);
        mPopupView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /** Shows the popup once the activity's window can hold it. */
    public void start() {
        if (mClosed || isShowing() || mParentView == null)
            return;
        if (mParentView.getWindowToken() != null) {
            showAtLocation(mParentView, Gravity.NO_GRAVITY, 0, 0);
        } else {
            mParentView.post(this::start);
        }
    }

    public void close() {
        mClosed = true;
        mObserver = null;
        mPopupView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        mObserver = observer;
    }

    private void handleLayout() {
        Point screen = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screen);
        Rect visible = new Rect();
        mPopupView.getWindowVisibleDisplayFrame(visible);

        int height = Math.max(0, screen.y - visible.bottom);
        if (height == mLastHeight)
            return;
        mLastHeight = height;
        if (mObserver != null)
            mObserver.onKeyboardHeightChanged(height, mActivity.getResources().getConfiguration().orientation);
    }
}
