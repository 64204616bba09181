package com.syletia.vimomodule.deco.Overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

/**
 * The on-screen view of one overlay deco. mView is placed in its parent (the player's frame
 * area) from the deco's keyframe at mCurrentTime; subclasses put their content in mDecoView.
 */
public class OverlayDeco {
    protected Context mContext;
    protected View mView;
    protected FrameLayout mDecoView;
    protected CMTime mCurrentTime;

    private OverlayDecoData mDecoData;
    private float mViewScale = 1.f;

    public OverlayDeco(Context context) {
        mContext = context;
        FrameLayout root = new FrameLayout(context);
        mDecoView = new FrameLayout(context);
        root.addView(mDecoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView = root;
        mCurrentTime = CMTime.kCMTimeZero();
    }

    public OverlayDecoData getDecoData() {
        return mDecoData;
    }

    public void setDecoData(OverlayDecoData decoData) {
        mDecoData = decoData;
    }

    public View getView() {
        return mView;
    }

    public CMTime getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * The player sets the time, then calls update().
     */
    public void setCurrentTime(CMTime time) {
        mCurrentTime = time.copy();
    }

    /**
     * Lays mView out in its parent from the keyframe at the current time: width = frame width x
     * keyframe width, height from the deco's aspect ratio, centred on the keyframe position, with
     * its rotation and opacity, the fade and scale animations, and the mirror for YFlip. Hidden
     * outside the deco's time range.
     */
    public void update() {
        if (mDecoData == null) return;

        if (!mDecoData.containsTime(mCurrentTime)) {
            mView.setVisibility(View.INVISIBLE);
            return;
        }
        mView.setVisibility(View.VISIBLE);

        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent == null) return;
        float frameWidth = parent.getWidth() > 0 ? parent.getWidth() : parent.getLayoutParams().width;
        float frameHeight = parent.getHeight() > 0 ? parent.getHeight() : parent.getLayoutParams().height;

        ActionFrame frame = mDecoData.genActionFrameProper(mCurrentTime);
        if (!(frame instanceof ActionFrameOverlay)) return;
        ActionFrameOverlay overlayFrame = (ActionFrameOverlay) frame;

        float aspectRatio = mDecoData.aspectRatio(mCurrentTime);
        int width = Math.max(1, Math.round(overlayFrame.mTransform.mWidth * frameWidth));
        int height = Math.max(1, Math.round(width / (aspectRatio > 0.f ? aspectRatio : 1.f)));

        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        if (lp == null || lp.width != width || lp.height != height) {
            mView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
        mView.setX(overlayFrame.mTransform.mPosition.x * frameWidth - width / 2.f);
        mView.setY(overlayFrame.mTransform.mPosition.y * frameHeight - height / 2.f);
        mView.setRotation(overlayFrame.mTransform.mRotation);

        float fade = animationProgress(DecoData.ANIMATION_FADE);
        mView.setAlpha(overlayFrame.mTransform.mAlpha * fade);
        mViewScale = animationProgress(DecoData.ANIMATION_SCALE);
        mView.setScaleX(mViewScale);
        mView.setScaleY(mViewScale);
        mDecoView.setScaleX(mDecoData.isYFlip() ? -1.f : 1.f);
    }

    /**
     * 0..1 inside an in or out animation of the given type, 1 elsewhere.
     */
    private float animationProgress(int type) {
        CMTimeRange range = mDecoData.getTimeRange();
        float duration = Math.min(mDecoData.defaultAnimationDuration().getSeconds(), range.duration.getSeconds() / 2.f);
        if (duration <= 0.f) return 1.f;

        float progress = 1.f;
        if (mDecoData.isStartAnimationType(type)) {
            progress = Math.min(progress, CMTime.Sub(mCurrentTime, range.start).getSeconds() / duration);
        }
        if (mDecoData.isEndAnimationType(type)) {
            progress = Math.min(progress, CMTime.Sub(range.getEnd(), mCurrentTime).getSeconds() / duration);
        }
        return Math.max(0.f, Math.min(1.f, progress));
    }

    /**
     * Redraws the content; subclasses render their deco here.
     */
    public void invalidate() {
        mView.invalidate();
    }

    public void play() {
    }

    public void stop() {
    }

    public void showAnimation() {
        update();
    }

    public void removeFromSuperview() {
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) parent.removeView(mView);
    }

    /**
     * The scale mView rests at for the current time (below 1 during a scale animation).
     */
    public float getViewScale() {
        return mViewScale;
    }

    public float getDecoScale() {
        return 1.f;
    }
}
