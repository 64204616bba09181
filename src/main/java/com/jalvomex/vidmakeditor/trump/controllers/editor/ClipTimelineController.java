/*
 * Builds the clip strip from the project's visual clips and keeps it in step with the play-head,
 * the selection and pinch zoom. Every position comes from the shared TimePixelConverter. relayout
 * recomputes the clip views, the transition views between neighbours, the trim overlay and the dim
 * views after any change. Touches pass through a scale detector and a tap detector. Trims run
 * through two pan handlers that write the clip's new source range into the project and report
 * through the Delegate. The list methods only rebuild views, so the editor must change the project
 * before calling them.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.AppConfig;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipAdjustView;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipTransitionView;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimoutil.event.DRPanGestureRecognizer;
import com.syletia.vimoutil.observe.ObservingService;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.DpConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's clip strip inside the timeline scroll view: a ClipView per clip laid end to end, a
 * ClipTransitionView on each boundary, and, in clip-edit mode, a ClipAdjustView whose handles trim
 * the selected clip. Half the scroll view's width pads each side, so scrollX is the play-head's
 * pixel. Taps, trims and pinch zoom are reported through the Delegate; the editor changes the
 * project for every other edit and then calls the list methods here.
 */
public class ClipTimelineController extends TimedControllerBase implements ClipTransitionView.Listener {

    /**
     * During one trim the calls come in this order: willChange on touch-down, isChanging after
     * every move, and didChange when the finger lifts or the gesture is cancelled.
     */
    public interface Delegate {
        void ClipTimeline_willChangeClipTimeRange(VisualClip clip);
        void ClipTimeline_isChangingClipTimeRange(VisualClip clip);
        /** The new range is already applied to the clip and the project. */
        void ClipTimeline_didChangeClipTimeRange(VisualClip clip);
        /**
         * A tap only reports the view. The selection changes when the editor calls
         * setSelectedClipView.
         */
        void ClipTimeline_selectClipView(ClipView clipView);
        void ClipTimeline_selectTransitionView(ClipTransitionView transitionView);
        /**
         * Called after the new pixel ratio is set and every view has been placed again.
         */
        void ClipTimeline_zoom(ClipTimelineController controller);
        /**
         * Reported only when a two-finger zoom gesture ends, not after taps.
         */
        void ClipTimeline_finishedTouchEvent(ClipTimelineController controller);
        /**
         * Comes from updateToTime while clip-edit mode follows the play-head.
         */
        void ClipTimeline_onFocusClipChanged(VisualClip clip);
        void ClipTimeline_onFocusTransitionChanged(VisualClip clip);
    }

    /**
     * The AppConfig flag that records that the tip has been shown once.
     */
    private static final String HELP_SHOWN_KEY = "kAppConfigClipTimelineHelpShown";
    /**
     * Shared by the clip views and the adjust view, so the trim handles line up with the clip they
     * cover.
     */
    private static final int CLIP_HEIGHT = DpConverter.dpToPx(55);
    /**
     * Pinch zoom clamps the pixels-per-second ratio to this range.
     */
    private static final float MIN_PIXEL_PER_SECOND = 10.f;
    private static final float MAX_PIXEL_PER_SECOND = 1000.f;

    /**
     * Holds the clip views, the transition views and the adjust view. relayout sets its parent's
     * width to fit the whole strip.
     */
    @BindView(R.id.container_clips) protected FrameLayout mContainerClips;
    @BindView(R.id.view_dim_left) protected View mViewDimLeft;
    @BindView(R.id.view_dim_right) protected View mViewDimRight;
    @BindView(R.id.tv_clip_help) protected TextView mTvHelp;

    private Project mProject;
    private VLHScrollView mScrollView;
    private ComplexPlayerController mPlayer;
    private Delegate mDelegate;

    /**
     * Kept in timeline order. Index i here pairs with transition index i in relayout.
     */
    private final List<ClipView> mClipViews = new ArrayList<>();
    /**
     * Entry i sits on the end of clip i, so the last clip has none.
     */
    private final List<ClipTransitionView> mTransitionViews = new ArrayList<>();
    private ClipView mSelectedClipView;
    private ClipTransitionView mSelectedTransitionView;
    private ClipAdjustView mAdjustView;

    /**
     * Gates the trim overlay and makes updateToTime select the clip under the play-head.
     */
    private boolean mEditingClip;
    private boolean mEditingTransition;
    private boolean mShowTransitions = true;
    private boolean mShowHelp;
    /**
     * A private copy, so later changes by the caller do not move the dim views.
     */
    private CMTimeRange mHighlightRange;

    // trimming: the clip and its source range at touch-down
    private VisualClip mTrimClip;
    /**
     * Each move is measured from this range, not from the previous step. A non-null mTrimClip
     * means a trim is running, and updateToTime leaves the selection alone until it ends.
     */
    private CMTimeRange mTrimStartRange;

    private GestureDetector mTapDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * True from the second finger until the gesture's up or cancel. While it is true, touches are
     * still handled even if interaction is disabled.
     */
    private boolean mZooming;

    public ClipTimelineController(Bundle args) {
        super(args);
    }

    /**
     * The scroll view is needed before the view is bound, because its width sets the side margins
     * and its context is used by showHelpTooltipsIfNecessary.
     */
    public ClipTimelineController(Project project, VLHScrollView scrollView, ComplexPlayerController player, Delegate delegate) {
        mProject = project;
        mScrollView = scrollView;
        mPlayer = player;
        mDelegate = delegate;
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_clip_timeline;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // Views are made in project order, so mClipViews starts in step with the project's list.
        for (VisualClip clip : mProject.getVisualClipList()) {
            mClipViews.add(createClipView(clip));
        }
        relayout();

        Context context = view.getContext();
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The x value is compared with each clip view's mXPos in onTapAt.
                onTapAt(e.getX());
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so each step multiplies the
                // current ratio. For example, 100 px/s with a factor of 1.1 becomes 110 px/s.
                zoom(detector.getScaleFactor());
                return true;
            }
        });
        view.setOnTouchListener(this::onTouchTimeline);

        // The editor disables and enables its children around seeks and menu changes through these.
        ObservingService.addObserver(EditorNotiHelper.EDITOR_CONTEXT, EditorNotiHelper.NOTI_ENABLE_INTERACTION, (o, arg) -> enableInteraction(true));
        ObservingService.addObserver(EditorNotiHelper.EDITOR_CONTEXT, EditorNotiHelper.NOTI_DISABLE_INTERACTION, (o, arg) -> enableInteraction(false));

        // Covers showHelpTooltipsIfNecessary having run before the view existed.
        if (mShowHelp) mTvHelp.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroyView(View view) {
        // The adjust view is removed while the container is still bound. Listeners are cleared
        // before each destroy so no callback reaches this controller afterwards.
        view.setOnTouchListener(null);
        removeAdjustView();
        for (ClipTransitionView transitionView : mTransitionViews) {
            transitionView.setListener(null);
            transitionView.destroy();
        }
        for (ClipView clipView : mClipViews) {
            clipView.destroy();
        }
        // Emptied lists let a later onViewBound rebuild the views from the project. The selection
        // is cleared because it pointed at destroyed views.
        mTransitionViews.clear();
        mClipViews.clear();
        mSelectedClipView = null;
        mSelectedTransitionView = null;

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mProject = null;
        mScrollView = null;
        mPlayer = null;
        mDelegate = null;

        super.onDestroy();
    }

    //region help

    /** The tip shows once per install: the first editor that asks shows it. */
    public void showHelpTooltipsIfNecessary() {
        // Uses the scroll view's context, so this works before the view is bound.
        Context context = mScrollView.getContext();
        if (AppConfig.getBooleanConfigValue(context, HELP_SHOWN_KEY, false)) return;
        // The flag is written straight away, so the tip shows only once even if this editor never
        // sees a tap.
        AppConfig.setBooleanConfigValue(context, HELP_SHOWN_KEY, true);

        mShowHelp = true;
        // If the view is not bound yet, onViewBound shows the tip from mShowHelp.
        if (mTvHelp != null) mTvHelp.setVisibility(View.VISIBLE);
    }

    public void helpFadeIn() {
        // Fades in only while the tip has not yet been ended by a tap.
        if (!mShowHelp || mTvHelp == null) return;
        mTvHelp.setVisibility(View.VISIBLE);
        mTvHelp.animate().alpha(1.f).setDuration(300);
    }

    public void helpFadeOut() {
        if (mTvHelp == null) return;
        mTvHelp.animate().alpha(0.f).setDuration(300);
    }

    /** The first tap on a clip or a transition ends the tip. */
    private void endHelp() {
        if (!mShowHelp) return;
        mShowHelp = false;
        helpFadeOut();
    }

    //endregion

    //region queries

    public int getTotalWidth() {
        // The project duration converted through the shared ratio. For example, 12 s at 50 px/s
        // gives 600 px.
        return Math.round(TimePixelConverter.shared().timeToPixel(mProject.getDuration()));
    }

    public CMTimeRange getHighlightRange() {
        return mHighlightRange;
    }

    /** Dims the strip outside the range; null shows it all. */
    public void setHighlightRange(CMTimeRange range) {
        mHighlightRange = range != null ? range.copy() : null;
        relayout();
    }

    public ClipView getSelectClipView() {
        return mSelectedClipView;
    }

    public VisualClip getSelectVisualClip() {
        return mSelectedClipView != null ? mSelectedClipView.getVisualClip() : null;
    }

    public ClipTransitionView getSelectedTransitionView() {
        return mSelectedTransitionView;
    }

    public ClipView findClipViewByVisualClip(VisualClip clip) {
        for (ClipView clipView : mClipViews) {
            // Compared by identity, not equals.
            if (clipView.getVisualClip() == clip) return clipView;
        }
        return null;
    }

    //endregion

    //region selection and modes

    public void setSelectedClipView(ClipView clipView) {
        // The old view is cleared only when it is a different view, so selecting the same view
        // again leaves it marked.
        if (mSelectedClipView != null && mSelectedClipView != clipView) {
            mSelectedClipView.setSelected(false);
            mSelectedClipView.setInFocus(false);
        }
        mSelectedClipView = clipView;
        if (clipView != null) {
            clipView.setSelected(true);
            clipView.setInFocus(true);
        }
        // The trim overlay follows the selection, and null removes it.
        updateAdjustView();
    }

    public void setSelectedClipTransitionView(ClipTransitionView transitionView) {
        if (mSelectedTransitionView != null && mSelectedTransitionView != transitionView) {
            mSelectedTransitionView.setSelected(false);
        }
        mSelectedTransitionView = transitionView;
        if (transitionView != null) {
            transitionView.setSelected(true);
        }
    }

    /** Selects the transition at the clip's end and reports it as the focused one. */
    public void selectTransitionByClip(VisualClip clip) {
        // Matches the transition that belongs to the clip's end. The last clip has no transition,
        // so nothing is selected or reported for it.
        for (ClipTransitionView transitionView : mTransitionViews) {
            if (transitionView.getClipView().getVisualClip() == clip) {
                setSelectedClipTransitionView(transitionView);
                if (mDelegate != null) mDelegate.ClipTimeline_onFocusTransitionChanged(clip);
                return;
            }
        }
    }

    /** In clip-edit mode the selected clip gets the trim handles and follows the play-head. */
    public void setEditingClip(boolean editing) {
        mEditingClip = editing;
        // Turning the mode on adds the handles on the selected clip, and turning it off removes
        // them.
        updateAdjustView();
    }

    /** In transition-edit mode the selected transition follows the play-head. */
    public void setEditingTransition(boolean editing) {
        // Changes no view. Only updateToTime reads this flag.
        mEditingTransition = editing;
    }

    public void showTransitionViews(boolean show) {
        // Also read by relayout for transition views it creates later.
        mShowTransitions = show;
        for (ClipTransitionView transitionView : mTransitionViews) {
            transitionView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    //endregion

    //region clip list (the project already holds the change)

    public void addClipViewFromVisualClipList(List<VisualClip> clips, int index, boolean animated) {
        // Nothing is done while no view is bound. onViewBound later rebuilds every view from the
        // project.
        if (mContainerClips == null) return;
        for (int i = 0; i < clips.size(); i++) {
            ClipView clipView = createClipView(clips.get(i));
            // The index is clamped to the list end. For example, adding two clips at index 5 to a
            // list of 3 puts them at 3 and then 4, so they keep their order.
            mClipViews.add(Math.min(index + i, mClipViews.size()), clipView);
            if (animated) {
                clipView.setAlpha(0.f);
                clipView.animate().alpha(1.f).setDuration(300);
            }
        }
        relayout();
    }

    public void addClipViewFromVisualClip(VisualClip clip, int index, boolean animated) {
        List<VisualClip> clips = new ArrayList<>();
        clips.add(clip);
        addClipViewFromVisualClipList(clips, index, animated);
    }

    public void removeClipViewFromVisualClipList(List<VisualClip> clips, boolean animated) {
        if (mContainerClips == null) return;
        for (VisualClip clip : clips) {
            ClipView clipView = findClipViewByVisualClip(clip);
            // Clips with no view are skipped.
            if (clipView == null) continue;
            // The selection is dropped first, so the trim overlay goes away and nothing points at
            // the removed view.
            if (clipView == mSelectedClipView) setSelectedClipView(null);
            mClipViews.remove(clipView);
            mContainerClips.removeView(clipView);
            clipView.destroy();
        }
        relayout();
    }

    public void removeClipViewFromVisualClip(VisualClip clip, boolean animated) {
        List<VisualClip> clips = new ArrayList<>();
        clips.add(clip);
        removeClipViewFromVisualClipList(clips, animated);
    }

    /**
     * The clip is removed before it is inserted, so newIndex counts positions without it. For
     * example, moving A to 2 in [A,B,C] gives [B,C,A]. Only x positions change, not the
     * container's drawing order.
     */
    public void changeClipPosition(VisualClip clip, int newIndex) {
        ClipView clipView = findClipViewByVisualClip(clip);
        if (clipView == null) return;
        mClipViews.remove(clipView);
        mClipViews.add(Math.min(newIndex, mClipViews.size()), clipView);
        relayout();
    }

    /** Reloads the clip's thumbnails (a blank clip's fill may have changed), then lays out all. */
    public void updateClip(VisualClip clip) {
        ClipView clipView = findClipViewByVisualClip(clip);
        // Only the matching clip reloads its thumbnails, but every position is recomputed.
        if (clipView != null) clipView.mTimelineView.reload();
        relayout();
    }

    @Override
    public void updateState() {
        super.updateState();
        relayout();
    }

    @Override
    public void updateToTime(CMTime time) {
        super.updateToTime(time);
        // Skipped during a trim, because the trim seeks the player itself and the selection must
        // stay on the trimmed clip.
        if (mContainerClips == null || mTrimClip != null) return;

        if (mEditingClip) {
            // If no view matches the clip under the play-head, the selection stays as it is.
            VisualClip clip = mProject.findClipAtClipTime(time);
            ClipView clipView = findClipViewByVisualClip(clip);
            if (clipView != null && clipView != mSelectedClipView) {
                setSelectedClipView(clipView);
                if (mDelegate != null) mDelegate.ClipTimeline_onFocusClipChanged(clip);
            }
        } else if (mEditingTransition) {
            // The boundary nearest the play-head wins, even when it is far away.
            ClipTransitionView transitionView = transitionViewNearTime(time);
            if (transitionView != null && transitionView != mSelectedTransitionView) {
                setSelectedClipTransitionView(transitionView);
                if (mDelegate != null) mDelegate.ClipTimeline_onFocusTransitionChanged(transitionView.getClipView().getVisualClip());
            }
        }

        // the waveforms draw only their visible part
        for (ClipView clipView : mClipViews) {
            // Runs on every time update, not only in the edit modes.
            clipView.updateDynamicUI();
        }
    }

    //endregion

    //region layout

    private ClipView createClipView(VisualClip clip) {
        ClipView clipView = new ClipView(mContainerClips.getContext());
        // Only the height and vertical centring are fixed here. relayout sets the x position.
        clipView.setLayoutParams(new FrameLayout.LayoutParams(0, CLIP_HEIGHT, Gravity.CENTER_VERTICAL));
        clipView.setVisualClip(clip);
        // Index 0 puts the view at the back of the drawing order. relayout brings the transitions
        // back to the front.
        mContainerClips.addView(clipView, 0);
        return clipView;
    }

    private float timeToX(CMTime time) {
        // Adds half the scroll view's width as a margin. For example, with a 1080-px width, 2 s at
        // 100 px/s gives 540 + 200 = 740.
        return mScrollView.getWidth() / 2 + TimePixelConverter.shared().timeToPixel(time);
    }

    /** Places every view from the clips' current time ranges and the current pixel ratio. */
    private void relayout() {
        if (mContainerClips == null) return;

        int margin = mScrollView.getWidth() / 2;
        // Content plus a margin on each side, so both ends of the strip can scroll to the centre.
        // For example, 600 px of clips in a 1080-px view gives 1680.
        int totalWidth = margin * 2 + getTotalWidth();
        View root = (View) mContainerClips.getParent();
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // The width is set only when it changed, so repeated relayouts do not request a layout
        // each time.
        if (params != null && params.width != totalWidth) {
            params.width = totalWidth;
            root.setLayoutParams(params);
        }

        for (ClipView clipView : mClipViews) {
            // mXPos is stored because onTapAt and updateAdjustView read it.
            clipView.mXPos = timeToX(clipView.getVisualClip().mClipTimeRange.start);
            clipView.setX(clipView.mXPos);
            clipView.reload();
        }

        // a transition on each boundary, so one fewer than the clips
        int count = Math.max(0, mClipViews.size() - 1);
        while (mTransitionViews.size() > count) {
            ClipTransitionView transitionView = mTransitionViews.remove(mTransitionViews.size() - 1);
            // A removed transition that was selected must not stay selected.
            if (transitionView == mSelectedTransitionView) mSelectedTransitionView = null;
            transitionView.setListener(null);
            mContainerClips.removeView(transitionView);
            transitionView.destroy();
        }
        while (mTransitionViews.size() < count) {
            ClipTransitionView transitionView = new ClipTransitionView(mContainerClips.getContext());
            transitionView.setListener(this);
            mContainerClips.addView(transitionView, new FrameLayout.LayoutParams(ClipTransitionView.WIDTH, ClipTransitionView.WIDTH, Gravity.CENTER_VERTICAL));
            mTransitionViews.add(transitionView);
        }
        for (int i = 0; i < count; i++) {
            ClipTransitionView transitionView = mTransitionViews.get(i);
            // Rebound on every pass, because moves and inserts change which clip is at index i.
            transitionView.setClipView(mClipViews.get(i));
            // Centres the view on the boundary by taking half its width off the clip's end x.
            transitionView.mXPos = timeToX(mClipViews.get(i).getVisualClip().mClipTimeRange.getEnd()) - ClipTransitionView.WIDTH / 2;
            transitionView.setX(transitionView.mXPos);
            transitionView.setVisibility(mShowTransitions ? View.VISIBLE : View.GONE);
            // Keeps the transitions drawn above the clip views and the adjust view.
            transitionView.bringToFront();
        }

        // Must run after the clip positions are set, because it reads the selected view's mXPos.
        updateAdjustView();

        if (mHighlightRange != null) {
            // The left dim covers 0 to the range start, and the right dim covers the range end to
            // the total width. For example, with a 540-px margin and 1–3 s at 100 px/s, the left
            // dim is 640 px wide and the right dim starts at 840.
            float start = timeToX(mHighlightRange.start);
            float end = timeToX(mHighlightRange.getEnd());
            mViewDimLeft.setLayoutParams(new FrameLayout.LayoutParams(Math.round(start), ViewGroup.LayoutParams.MATCH_PARENT));
            mViewDimRight.setLayoutParams(new FrameLayout.LayoutParams(Math.max(0, Math.round(totalWidth - end)), ViewGroup.LayoutParams.MATCH_PARENT));
            mViewDimRight.setX(end);
        }
        mViewDimLeft.setVisibility(mHighlightRange != null ? View.VISIBLE : View.GONE);
        mViewDimRight.setVisibility(mHighlightRange != null ? View.VISIBLE : View.GONE);

        // Aligns the tip with the first clip's left edge.
        mTvHelp.setX(margin);
    }

    private void updateAdjustView() {
        // The overlay exists only in clip-edit mode with a clip selected and the view bound.
        if (!mEditingClip || mSelectedClipView == null || mContainerClips == null) {
            removeAdjustView();
            return;
        }

        ClipView clipView = mSelectedClipView;
        // The clip's width plus one handle on each side. The x offset below puts the handles just
        // outside the clip's edges.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(clipView.getTotalWidth() + ClipAdjustView.ADJUST_BTN_WIDTH * 2, CLIP_HEIGHT, Gravity.CENTER_VERTICAL);
        if (mAdjustView == null) {
            Context context = mContainerClips.getContext();
            mAdjustView = new ClipAdjustView(context);
            // The left and right handles each get their own pan recognizer and TrimHandler.
            mAdjustView.setAdjustTouchListener(new DRPanGestureRecognizer(context, new TrimHandler(true)),
                    new DRPanGestureRecognizer(context, new TrimHandler(false)));
            mContainerClips.addView(mAdjustView, params);
            // The entry animation plays only when the overlay is created, not on later relayouts.
            mAdjustView.showEditMenuWithAnimation(true);
        } else {
            mAdjustView.setLayoutParams(params);
        }
        mAdjustView.setX(clipView.mXPos - ClipAdjustView.ADJUST_BTN_WIDTH);

        VisualClip clip = clipView.getVisualClip();
        CMTimeRange range = clip.getSourceTimeRange();
        boolean free = hasFreeLength(clip);
        // The first two flags tell whether the source has room before the start and after the end;
        // a photo or blank always has room. The third tells whether the clip is longer than the
        // minimum duration.
        mAdjustView.updateUI(free || CMTime.Compare(range.start, CMTime.kCMTimeZero()) > 0,
                free || CMTime.Compare(range.getEnd(), clip.fullDuration()) < 0,
                CMTime.Compare(range.duration, VimoModuleConfig.CLIP_MIN_DURATION_CMTIME) > 0);
    }

    private void removeAdjustView() {
        if (mAdjustView == null) return;
        // Listeners are detached before destroy, so no trim callback arrives afterwards.
        mAdjustView.setAdjustTouchListener(null, null);
        if (mContainerClips != null) mContainerClips.removeView(mAdjustView);
        mAdjustView.destroy();
        mAdjustView = null;
    }

    private ClipTransitionView transitionViewNearTime(CMTime time) {
        ClipTransitionView nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (ClipTransitionView transitionView : mTransitionViews) {
            // Measured from each clip's end time. For example, with boundaries at 3 s and 7 s and
            // the time at 5.5 s, the distances are 2.5 and 1.5, so the second wins. On a tie the
            // earlier one is kept, and with no transitions the result is null.
            float distance = Math.abs(transitionView.getClipView().getVisualClip().getClipEndTime().getSeconds() - time.getSeconds());
            if (distance < nearestDistance) {
                nearest = transitionView;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    //endregion

    //region touches

    private boolean onTouchTimeline(View view, MotionEvent event) {
        // New touches are ignored while interaction is off, but a pinch already in progress
        // continues.
        if (!isInteractionEnabled() && !mZooming) return false;

        // The scale detector sees every event, so it can notice a second finger.
        mScaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 && !mZooming) {
            // two fingers zoom; the scroll view must not take them as a scroll
            mZooming = true;
            // Stops the scroll view from claiming the rest of the gesture.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The tap detector stops receiving events once a zoom starts, so a pinch never ends as a
        // tap.
        if (!mZooming) mTapDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        // The zoom ends only on the final up or cancel. Returning true keeps the whole gesture
        // coming to this listener.
        if (mZooming && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mZooming = false;
            if (mDelegate != null) mDelegate.ClipTimeline_finishedTouchEvent(this);
        }
        return true;
    }

    private void onTapAt(float x) {
        for (ClipView clipView : mClipViews) {
            // The interval is half-open, so a tap exactly on a boundary picks the later clip. Taps
            // in the margins match no clip.
            if (x >= clipView.mXPos && x < clipView.mXPos + clipView.getTotalWidth()) {
                endHelp();
                if (mDelegate != null) mDelegate.ClipTimeline_selectClipView(clipView);
                return;
            }
        }
    }

    private void zoom(float scale) {
        // Reads the current ratio as the pixels for one second.
        float pixelPerSecond = TimePixelConverter.shared().timeToPixel(CMTime.NewWithSeconds(1.f));
        // For example, 800 px/s × 1.5 = 1200, which is clamped to 1000. If the ratio is already at
        // a limit, the new value equals the old one and nothing is relaid out or reported.
        float newPixelPerSecond = Math.max(MIN_PIXEL_PER_SECOND, Math.min(MAX_PIXEL_PER_SECOND, pixelPerSecond * scale));
        if (newPixelPerSecond == pixelPerSecond) return;

        // The converter is shared, so every user of TimePixelConverter.shared() sees the new
        // ratio.
        TimePixelConverter.shared().setSecondToPixelRatio(newPixelPerSecond);
        relayout();
        if (mDelegate != null) mDelegate.ClipTimeline_zoom(this);
    }

    @Override
    public void onClickTransitionView(ClipTransitionView view) {
        if (isInteractionEnabled()) {
            endHelp();
            if (mDelegate != null) mDelegate.ClipTimeline_selectTransitionView(view);
        }
        // The view marks itself on a tap; the mark stays only if the editor selected it.
        view.setSelected(view == mSelectedTransitionView);
    }

    //endregion

    //region trimming

    /** A photo or a blank has no source length to keep to: its handles lengthen it freely. */
    private static boolean hasFreeLength(VisualClip clip) {
        return clip.isPhoto() || clip.isBlank();
    }

    /**
     * The source range for a handle moved dx pixels since touch-down (dx scaled by the speed),
     * kept inside the source and at least the minimum clip length.
     */
    private CMTimeRange trimmedRange(VisualClip clip, CMTimeRange from, boolean left, float dx) {
        // The absolute pixel distance becomes time, is multiplied by the clip speed, and then gets
        // its sign back. For example, at 100 px/s and speed 2, dx = −50 gives −1 s.
        CMTime delta = CMTime.MulByFloat64(TimePixelConverter.shared().pixelToTime(Math.abs(dx)), clip.mSpeed);
        if (dx < 0) delta = CMTime.Sub(CMTime.kCMTimeZero(), delta);

        CMTime min = VimoModuleConfig.CLIP_MIN_DURATION_CMTIME;
        CMTime start = from.start;
        CMTime end = from.getEnd();
        // A free-length clip's left handle moves the end the opposite way. For example, a 0–5 s
        // photo dragged 100 px left at 100 px/s becomes 0–6 s, and its start never moves.
        if (left && hasFreeLength(clip)) {
            end = CMTime.Sub(end, delta);
        } else if (left) {
            // The start stays between 0 and end minus the minimum. For example, a 4–10 s source
            // moved by −1 s becomes 3–10 s.
            start = CMTime.Max(CMTime.kCMTimeZero(), CMTime.Min(CMTime.Add(start, delta), CMTime.Sub(end, min)));
        } else {
            end = CMTime.Add(end, delta);
            // Only sourced media is capped at its full duration. Free-length clips may grow past
            // it.
            if (!hasFreeLength(clip)) end = CMTime.Min(end, clip.fullDuration());
        }
        // Whatever happened above, the range keeps at least the minimum clip duration.
        end = CMTime.Max(end, CMTime.Add(start, min));
        return CMTimeRange.MakeFromTo(start, end);
    }

    private class TrimHandler implements DRPanGestureRecognizer.DRGestureHandler {
        private final boolean mLeft;

        TrimHandler(boolean left) {
            mLeft = left;
        }

        @Override
        public boolean onStart(DRPanGestureRecognizer recognizer, MotionEvent event) {
            // Returning false refuses the pan when interaction is off or no clip is selected.
            if (!isInteractionEnabled() || mSelectedClipView == null) return false;
            // Keeps the scroll view from scrolling while a handle is dragged.
            recognizer.getTargetView().getParent().requestDisallowInterceptTouchEvent(true);

            mTrimClip = mSelectedClipView.getVisualClip();
            // A snapshot taken at touch-down. Every onPan applies the total translation to it, so
            // small steps do not add up.
            mTrimStartRange = mTrimClip.getSourceTimeRange();
            if (mDelegate != null) mDelegate.ClipTimeline_willChangeClipTimeRange(mTrimClip);
            return true;
        }

        @Override
        public boolean onPan(DRPanGestureRecognizer recognizer, MotionEvent event, float dx, float dy) {
            VisualClip clip = mTrimClip;
            if (clip == null) return false;

            // The new range is written between beginUpdate and commitUpdate, so the project takes
            // the change as one update.
            mProject.beginUpdate();
            clip.setSourceTimeRange(trimmedRange(clip, mTrimStartRange, mLeft, recognizer.getTranslation().x));
            mProject.commitUpdate();
            // Every view is placed again, because the clips after the trimmed one shift.
            relayout();

            if (mPlayer != null) {
                // Seeks to the edge being dragged, so the preview shows the frame there.
                mPlayer.seekToTime(mLeft ? clip.getClipStartTimeWithMargin() : clip.getClipEndTimeWithMargin(), null);
            }
            if (mDelegate != null) mDelegate.ClipTimeline_isChangingClipTimeRange(clip);
            return true;
        }

        @Override
        public boolean onFinish(DRPanGestureRecognizer recognizer, MotionEvent event) {
            // Finish and cancel end the same way: the trimmed range is kept and didChange is
            // reported.
            return endTrim();
        }

        @Override
        public boolean onCancel(DRPanGestureRecognizer recognizer, MotionEvent event) {
            return endTrim();
        }

        private boolean endTrim() {
            VisualClip clip = mTrimClip;
            // A second end for the same trim does nothing and returns false.
            if (clip == null) return false;
            // Clearing the clip lets updateToTime follow the play-head again.
            mTrimClip = null;
            mTrimStartRange = null;
            if (mDelegate != null) mDelegate.ClipTimeline_didChangeClipTimeRange(clip);
            return true;
        }
    }

    //endregion
}
