/*
 * A circular picker that sets a text style angle and strength by dragging a handle. A touch on the
 * background image gives a direction and a distance from its centre, scaled so the rim is 1. The
 * touch stores the angle in degrees, the distance and the unit-scaled offsets. update then moves
 * the handle and passes the offsets to AngleImageView, which draws a line from the centre to that
 * point. The delegate hears onValueChanging while the finger is down or moving and onValueChanged
 * when it lifts; setOffset sets the same state from code without notifying the delegate.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.text_style_submenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;

public class TextStyleAngleControl extends DRFrameLayout {
  @BindView(R.id.iv_handle)
  protected ImageView mIvHandle;

  @BindView(R.id.iv_angle_control_bg)
  protected AngleImageView mIvAngleBg;

  @BindView(R.id.tv_angle0)
  protected View mTvAngle0;
  @BindView(R.id.tv_angle90)
  protected View mTvAngle90;
  @BindView(R.id.tv_angle180)
  protected View mTvAngle180;
  @BindView(R.id.tv_angle270)
  protected View mTvAngle270;

  /**
   * Measured in units of the background's half-width: (1, 0) is the right rim and (0, 1) the
   * bottom rim, because screen y grows downward.
   */
  private float mOffsetX;
  private float mOffsetY;

  private float mAngle;       // -180 ~ 180
  private float mDistance;        // 0 ~ 1

  private Delegate mDelegate;

  public TextStyleAngleControl(Context context) {
    super(context);
  }

  public TextStyleAngleControl(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextStyleAngleControl(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TextStyleAngleControl(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected boolean hasLayoutResource() { return true; }
  @Override
  protected int getLayoutResourceId() { return R.layout.text_style_control_angle; }
  @Override
  protected void getUIReferences() {
  }

  @Override
  protected void addEvent() {
    final TextStyleAngleControl me = this;
    this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removes itself so the label placement runs only once, after the first layout, when the
        // sizes are known.
        me.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Centres a label of mTvAngle0's size inside this view; these values are reused for the
        // other labels too.
        final int viewDiffX0 = getWidth() / 2 - mTvAngle0.getWidth() / 2;
        final int viewDiffY0 = getHeight() / 2 - mTvAngle0.getHeight() / 2;

        // Labels sit where atan2 in screen coordinates points: 270 (that is -90) at the top, 0 on
        // the right, 90 at the bottom and 180 on the left.
        mTvAngle270.setX(viewDiffX0);
        mTvAngle270.setY(mIvAngleBg.getTop());

        mTvAngle0.setX(mIvAngleBg.getRight() - mTvAngle0.getWidth());
        mTvAngle0.setY(viewDiffY0);

        mTvAngle90.setX(viewDiffX0);
        mTvAngle90.setY(mIvAngleBg.getBottom() - mTvAngle0.getHeight());

        mTvAngle180.setX(mIvAngleBg.getLeft());
        mTvAngle180.setY(viewDiffY0);

        // The first call at which the background has a real width, so this is the first time the
        // handle lands in the right place.
        update();
      }
    });

    mIvAngleBg.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        float centerX = mIvAngleBg.getWidth() / 2;
        float centerY = mIvAngleBg.getWidth() / 2;
        float offsetX = event.getX() - centerX;
        float offsetY = event.getY() - centerY;
        float radian = (float) Math.atan2(offsetY, offsetX);

        // Clamps the distance to the radius and divides by it. With a width of 200, centerX is
        // 100. A touch at (250, 100) gives an offset of (150, 0) and a raw distance of 150, which
        // is clamped to 100, so the distance is 1.0 and the angle 0. A touch at (100, 150) gives a
        // distance of 0.5 and an angle of 90.
        mDistance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        mDistance = Math.min(mDistance, centerX) / centerX;
        mAngle = (float) (180 * radian / Math.PI);

        // Rebuilt from the clamped distance, so a touch outside the circle still puts the handle
        // on the rim.
        mOffsetX = (float) (mDistance * Math.cos(radian));
        mOffsetY = (float) (mDistance * Math.sin(radian));

        update();

        switch(event.getAction()) {
          // No break here, so a press falls through to ACTION_MOVE and also reports
          // onValueChanging; any other action reports nothing.
          case MotionEvent.ACTION_DOWN:

          case MotionEvent.ACTION_MOVE:
            if(mDelegate != null) {
              mDelegate.onValueChanging(me, mAngle, mDistance, mOffsetX, mOffsetY);
            }
            break;
          case MotionEvent.ACTION_UP:
            // ACTION_UP is sent for the last pointer, which is still counted
            if(event.getPointerCount() <= 1 && mDelegate != null) {
              mDelegate.onValueChanged(me, mAngle, mDistance, mOffsetX, mOffsetY);
            }
            break;
        }

        // Returning true claims the gesture, so the later move and up events reach this listener.
        return true;
      }
    });
  }

  public void setDelegate(Delegate delegate) {
    mDelegate = delegate;
  }

  // ---------------------------------------------------------------------------------------------
  // region Setter / Getter

  public float getOffsetX() {
    return mOffsetX;
  }
  public float getOffsetY() {
    return mOffsetY;
  }

  public float getAngle() {
    return mAngle;
  }

  public float getDistance() {
    return mDistance;
  }

  /**
   * Derives the angle and distance from the given offsets without clamping them and without
   * calling the delegate. For example, (0, -0.5) gives a distance of 0.5 and an angle of -90.
   */
  public void setOffset(float offsetX, float offsetY) {
    mOffsetX = offsetX;
    mOffsetY = offsetY;

    float angle = (float) Math.atan2(mOffsetY, mOffsetX);
    mDistance = (float) Math.sqrt(mOffsetX * mOffsetX + mOffsetY * mOffsetY);
    mAngle = (float) (180.0f * angle / Math.PI);

    update();
  }

  /**
   * Puts the handle's centre at the background's position plus its centre plus the offset times
   * its half-width. For example, with the background at x 20, a width of 200 and an offset of 1,
   * the centre is at x 220. Before layout the widths are 0.
   */
  public void update() {
    float centerX = mIvAngleBg.getWidth() / 2;
    float centerY = mIvAngleBg.getWidth() / 2;

    mIvHandle.setX( mIvAngleBg.getX() + mOffsetX * centerX + centerX - mIvHandle.getWidth() / 2);
    mIvHandle.setY( mIvAngleBg.getY() + mOffsetY * centerY + centerY - mIvHandle.getHeight() / 2);

    mIvAngleBg.mOffsetX = mOffsetX;
    mIvAngleBg.mOffsetY = mOffsetY;
    mIvAngleBg.postInvalidate();
  }

  // endregion
  // ---------------------------------------------------------------------------------------------

  public static class AngleImageView extends AppCompatImageView {
    /**
     * Created on the first draw and reused after that: white, with a stroke width of 3.
     */
    private Paint mPaint;
    public float mOffsetX;
    public float mOffsetY;

    public AngleImageView(Context context) {
      super(context);
    }

    public AngleImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public AngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Passes the smaller of the two measure spec values for both dimensions.
      int min = Math.min(widthMeasureSpec, heightMeasureSpec);
      super.onMeasure(min, min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if(mPaint == null) {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3);
      }

      int centerX = getWidth() / 2;
      int centerY = centerX;

      // Draws from the centre to the offset point, scaled the same way as the handle in update.
      canvas.drawLine(centerX, centerY, (int)(mOffsetX * centerX) + centerX, (int)(mOffsetY * centerY) + centerY, mPaint);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // region Delegate

  public interface Delegate {
    /**
     * Angle in degrees from -180 to 180, distance from 0 to 1, and offsets in half-width units.
     */
    void onValueChanging(TextStyleAngleControl control, float angle, float distance, float offsetX, float offsetY);
    void onValueChanged(TextStyleAngleControl control, float angle, float distance, float offsetX, float offsetY);
  }

  // endregion
  // ---------------------------------------------------------------------------------------------
}
