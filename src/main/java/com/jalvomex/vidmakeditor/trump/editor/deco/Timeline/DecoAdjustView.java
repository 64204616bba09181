/*
 * A timeline editing frame for one decoration, with a border, left and right adjust handles and a
 * mover button. The caller supplies pan recognizers for the handles and a Delegate for the mover;
 * dragging the mover converts each touch point into the coordinates of the view two levels up,
 * reports the horizontal change since the previous point and recolors all four parts while the
 * drag lasts. setOffsetTime shifts the stored reference point so the next reported change includes
 * an extra time offset.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimoutil.event.DRDragGestureRecognizer;
import com.syletia.vimoutil.event.DRPanGestureRecognizer;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGPoint;
import com.syletia.vimoutil.util.CoordConverter;
import com.syletia.vimoutil.util.DpConverter;

public class DecoAdjustView extends DRFrameLayout {
    /**
     * Pixel sizes converted from dp once, when the class is first loaded.
     */
    public static int ADJUST_BTN_WIDTH = DpConverter.dpToPx(45);
    public static int MOVER_BTN_WITH_MARGIN = DpConverter.dpToPx(75);


    @BindView(R.id.btn_mover)
    protected ImageButton mBtnMover;

    @BindView(R.id.fl_border)
    protected FrameLayout mBorder;

    @BindView(R.id.left_adjust)
    protected ImageButton mLeftAdjustView;

    @BindView(R.id.right_adjust)
    protected ImageButton mRightAdjustView;

    /**
     * Reference x of the previous drag event in the grandparent's coordinates; written by onStart
     * and onDrag and shifted by setOffsetTime.
     */
    private int xPoint;
    private int mCurrentPointX;

    private final int NORMAL_COLOR = 0xffffffff;
    private final int MOVE_COLOR_ALPHA = 0xaaffffff;


    public DecoAdjustView(Context context) {
        super(context);
    }

    public DecoAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DecoAdjustView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.deco_adjust_view;
    }

    @Override
    protected void getUIReferences() {

    }

    @Override
    protected void addEvent() {

    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    /**
     * The handles' touch events go to the given recognizers; mLeftAdjustView and mRightAdjustView
     * must already be bound.
     */
    public void setAdjustTouchListener(DRPanGestureRecognizer leftListener, DRPanGestureRecognizer rightListener) {

        mLeftAdjustView.setOnTouchListener(leftListener);
        mRightAdjustView.setOnTouchListener(rightListener);
    }

    /**
     * delegate is captured by the handler and used with no null check, so it must be non-null;
     * onStart calls DecoAdjust_onStartMoveMode, each onDrag calls DecoAdjust_onChangePosition, and
     * onFinish or onCancel calls DecoAdjust_onEndMoveMode.
     */
    public void setTimeMoverDelegate(Delegate delegate) {
        // setup time mover ..
        DRDragGestureRecognizer dragGesture = new DRDragGestureRecognizer(getContext(),
                new DRDragGestureRecognizer.DRGestureHandler() {
                    @Override
                    public boolean onStart(DRDragGestureRecognizer gestureRecognizer, MotionEvent event) {
                        changeColors(MOVE_COLOR_ALPHA);

                        CGPoint point = CGPoint.CGPointZero();
                        // The point is measured in the coordinates of the view two levels up,
                        // which must be a ViewGroup; getParent().getParent() fails if the view is
                        // not attached that deep.
                        CoordConverter.convertCoordinate(gestureRecognizer.getTargetView(), (ViewGroup)getParent().getParent(), gestureRecognizer.getCurrentPoint(), point);
                        xPoint = (int) point.x;

                        delegate.DecoAdjust_onStartMoveMode();
                        return false;
                    }

                    @Override
                    public boolean onDrag(DRDragGestureRecognizer gestureRecognizer, MotionEvent event, float distanceX, float distanceY) {

                        CGPoint point = CGPoint.CGPointZero();
                        CoordConverter.convertCoordinate(gestureRecognizer.getTargetView(), (ViewGroup)getParent().getParent(), gestureRecognizer.getCurrentPoint(), point);
                        mCurrentPointX = (int) point.x;

                        // The change is taken from the previous event, not the drag start, because
                        // xPoint is reset below: moving from x 100 to 112 reports 12, then to 109
                        // reports -3.
                        float deltaX = mCurrentPointX - xPoint;

                        delegate.DecoAdjust_onChangePosition(deltaX);
                        xPoint = mCurrentPointX;
                        return false;
                    }

                    @Override
                    public boolean onFinish(DRDragGestureRecognizer gestureRecognizer, MotionEvent event) {
                        // Finish and cancel both restore the normal colors and end move mode, so
                        // an interrupted drag leaves the same state as a completed one.
                        changeColors(NORMAL_COLOR);
                        delegate.DecoAdjust_onEndMoveMode();
                        return false;
                    }

                    @Override
                    public boolean onCancel(DRDragGestureRecognizer gestureRecognizer, MotionEvent event) {
                        changeColors(NORMAL_COLOR);
                        delegate.DecoAdjust_onEndMoveMode();
                        return false;
                    }
                });

        mBtnMover.setOnTouchListener(dragGesture);
    }

    public void setBtnMoverIconColor(int color) {
        mBtnMover.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }


    // shift the drag reference point by the pixel width of the given time offset ..
    public void setOffsetTime(CMTime offset) {

        // Lowering the reference by the offset's pixel width makes the next reported change larger
        // by that width; for example a reference of 112 and an offset of 20 px give 92, so a next
        // point at 115 reports 23 instead of 3.
        xPoint = (int) (xPoint - (TimePixelConverter.shared().timeToPixel(offset)));
    }

    private void changeColors(int color) {
        // The mover and border get a tint over their backgrounds, while the two handles get a
        // plain background color.
        mBtnMover.setBackgroundTintList(ColorStateList.valueOf(color));
        mBorder.setBackgroundTintList(ColorStateList.valueOf(color));
        mLeftAdjustView.setBackgroundColor(color);
        mRightAdjustView.setBackgroundColor(color);
    }

    public interface Delegate {
        public void DecoAdjust_onChangePosition(float deltaX);

        public void DecoAdjust_onStartMoveMode();

        public void DecoAdjust_onEndMoveMode();
    }


}
