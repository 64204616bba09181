/*
 * A tappable timeline marker that carries a CMTime and shows either a dim or an enabled icon. Its
 * image view and click handler are wired by ActionFrameButton_ViewBinding from the layout named in
 * getLayoutResourceId. A tap on action_btn goes to the registered OnCallback, and turning the
 * highlight on swaps the icon and plays a grow-then-shrink animation.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.utils.AnimationHelper;
import com.syletia.vimoutil.time.CMTime;

public class ActionFrameButton extends DRFrameLayout {
    public interface OnCallback {
        public void OnActionFrameButtonClick(ActionFrameButton ac);
    }
    @BindView(R.id.action_iv)
    protected ImageView mActionIv;


    /**
     * Tracks the last state set through setHighlight, which compares against it.
     */
    protected boolean mHighlight = false;
    protected OnCallback mListener = null;
    /**
     * Only stored and returned here; null until setTime is called.
     */
    protected CMTime mTime;


    public ActionFrameButton(Context context) {
        super(context);
    }

    public ActionFrameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionFrameButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActionFrameButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.action_frame_button;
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

    @OnClick(R.id.action_btn)
    protected void onBtnClick() {
        // With no callback registered the tap is ignored.
        if (mListener != null)
            mListener.OnActionFrameButtonClick(this);
    }

    public void setOnCallback(OnCallback listener) {
        mListener = listener;
    }

    public boolean isHighlight() {
        return mHighlight;
    }

    public void setHighlight(boolean flag) {
        // Returning early on an unchanged state keeps the icon reset and the focus animation from
        // replaying when highlight is set true twice in a row.
        if (mHighlight == flag)
            return;
        mHighlight = flag;

        // mActionIv must already be bound when this runs, or setImageResource throws
        // NullPointerException.
        if (flag == true) {
            mActionIv.setImageResource(R.drawable.action_frame_enable);
            focusAnimation();
        }
        else
            mActionIv.setImageResource(R.drawable.action_frame_dim);
    }

    public void setTime(CMTime time) {
        mTime = time;
    }

    public CMTime getTime() {
        return mTime;
    }

    protected void focusAnimation() {
        // Scales up to 1.3 with duration 300, and onAnimationEnd starts a second scale back to 1.0
        // with duration 200, giving a short pop before the button returns to normal size.
        AnimationHelper.scaleAnimation(this, 1.3f, 300, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationHelper.scaleAnimation(ActionFrameButton.this, 1.0f, 200, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

}
