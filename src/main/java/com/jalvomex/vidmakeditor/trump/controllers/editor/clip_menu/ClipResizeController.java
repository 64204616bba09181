/*
 * A Conductor screen that lets the user move, scale, flip, rotate and fit the project's first
 * visual clip while a child ComplexPlayerController previews it. Binding the view shows a
 * touch-blocking wait animation and registers a one-shot layout listener. After the first layout
 * the player is mounted in the video container. When the player reports ready, the fill-mode
 * button is placed, the wait screen hides and playback seeks to the target time. Gestures and
 * buttons change the clip's translate, rect, flip and rotation, then call update on the player.
 * Done and back report through Delegate; leaving stops the player, and teardown detaches callbacks
 * and child routers.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.video_ui.VideoEditGestureView;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.event.DRGestureRecognizer;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGPoint;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.DpConverter;
import com.syletia.vimoutil.util.MatrixUtil;
import com.syletia.vimoutil.util.RectUtil;

public class ClipResizeController extends TAControllerBase implements ViewTreeObserver.OnGlobalLayoutListener, ComplexPlayerController.Delegate
{
    /**
     * Fraction of the fit size kept in margin mode, so the clip ends up at 70% of its fitted width
     * and height.
     */
    private static final float AspectMarginScale = 0.7f;
    /**
     * Pixel inset of the fill-mode button from the bottom-right corner of the previewed video
     * area.
     */
    private static final int AspectButtonMargin = DpConverter.dpToPx(10);

    @BindView(R.id.container_video)
    protected ViewGroup mContainerVideo;
    @BindView(R.id.view_gesture)
    protected VideoEditGestureView mGestureView;
    @BindView(R.id.btn_fill_mode)
    protected ImageButton mBtnFillMode;

    private Delegate mDelegate = null;
    private Project mProject;
    private CMTime mTargetTime;
    private ComplexPlayerController mPlayer = null;
    /**
     * The clip every gesture and button edits; the project constructor takes index 0, whatever the
     * target time.
     */
    private VisualClip mTargetClip = null;

    public enum AspectState { AspectFill, AspectFit, AspectMargin }
    /**
     * Holds the mode the next fill-mode press will apply, not the mode currently shown on the
     * clip.
     */
    private AspectState mAspectState = AspectState.AspectFill;

    @BindView(R.id.container_wait)
    protected FrameLayout mContainerWait;
    @BindView(R.id.view_indicator)
    protected SWFView mWaitIndicator;
    private SWFController mWaitSWFControl = null;

    public ClipResizeController(Bundle args) {
        // This path sets no project, time, delegate or clip, so those fields stay null.
        super(args);
    }

    public ClipResizeController(Project project, CMTime time, Delegate delegate) {
        mProject = project;
        mTargetTime = time;
        mDelegate = delegate;
        mTargetClip = project.getVisualClipAtIndex(0);
    }

    @Override protected int layoutResID() { return R.layout.controller_clip_resize; }

    @Override protected void onViewBound(View view) {
        super.onViewBound(view);

        AnswersHelper.currentContentView(AnswersHelper.CLIP_RESIZE);
        setupWaitScreen();
        showWaitScreen();
        addEvent();
        // Player setup waits for a layout pass so the container has real sizes before the child
        // player is attached.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override public void onGlobalLayout() {
        // Removed first so configureUI runs once, even though later layout passes would fire this
        // callback again.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

        configureUI();
    }

    @Override protected void onChangeStarted(ControllerChangeHandler changeHandler, ControllerChangeType changeType) {
        super.onChangeStarted(changeHandler, changeType);
        // On exit only, playback is stopped and codecs are freed so decoding ends while the
        // transition is still running.
        if(!changeType.isEnter) {
            if(mPlayer != null) {
                mPlayer.stop();
                mPlayer.releaseCodecs();
            }
        }
    }
    @Override protected void onAttach(View view) {
        super.onAttach(view);
    }
    @Override protected void onDestroyView(View view) {
        // Removed again here in case the view is torn down before the first layout pass fires.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        releaseWaitScreen();

        if(mPlayer != null) {
            // The delegate is cleared before releasing, so a late ready callback cannot reach this
            // torn-down controller.
            mPlayer.setDelegate(null);
            mPlayer.releaseResource();
        }
        mGestureView.setCallback(null);
        // Child routers are dropped so the player controller does not outlive this view.
        for(Router child : getChildRouters()) { removeChildRouter(child); }
        super.onDestroyView(view);
    }
    @Override protected void onDestroy() {
        mProject = null;
        mTargetTime = null;
        mTargetClip = null;
        mDelegate = null;
        super.onDestroy();
    }

    //MARK: - Set UI
    private void configureUI(){
        // getChildRouter ties the player to the video container; setRoot is skipped if that router
        // already has a root controller.
        Router playerRouter = getChildRouter(mContainerVideo);
        mPlayer = new ComplexPlayerController(mProject, this, null);
        if(!playerRouter.hasRootController()){
            playerRouter.setRoot(RouterTransaction.with(mPlayer));
        }
    }
    private void addEvent() {
        mGestureView.setCallback(new VideoEditGestureView.GestureEventCallback() {
            @Override public void onStart(DRGestureRecognizer recognizer, MotionEvent event) { }
            @Override public void onFinish(DRGestureRecognizer recognizer, MotionEvent event) { }
            @Override public void onCancel(DRGestureRecognizer recognizer, MotionEvent event) { }
            @Override public void onSingleTapConfirmed(DRGestureRecognizer recognizer, MotionEvent event) { }
            @Override public void onRotate(DRGestureRecognizer recognizer, MotionEvent event, float degree) { }

            @Override
            public void onDrag(DRGestureRecognizer recognizer, MotionEvent event, float distanceX, float distanceY) {
                // Converts pixel drag to clip units, where the preview width spans aspectRatio
                // units and the height spans one. With ratio 1.778 and a 800 px wide view, an 80
                // px drag gives 1.778 × 0.1 = 0.178.
                float ndcX = mProject.getAspectRatio() * (distanceX/mPlayer.mAspectViewSize.width);
                // Negated so a downward screen drag lowers y; 45 px down in a 450 px tall view
                // gives −0.1.
                float ndcY = -(distanceY/mPlayer.mAspectViewSize.height);

                CGPoint translate = mTargetClip.getTranslate();
                mTargetClip.setTranslate(CGPoint.CGPointMake(translate.x + ndcX, translate.y + ndcY));
                mPlayer.update();
            }

            @Override
            public void onZoom(DRGestureRecognizer recognizer, MotionEvent event, float scale) {
                CGRect rect = mTargetClip.getRect();
                // The width and height of the rect returned by getRect are multiplied by the pinch
                // scale in place; the origin is left untouched.
                rect.size.width *= scale;
                rect.size.height *= scale;
                mPlayer.update();
            }
        });
    }

    //MARK: - Event Handler
    @Override
    public boolean handleBack() {
        // Back always counts as handled; the cancel callback fires only when no child router
        // consumed it first.
        if(super.handleBack()) return true;

        if(mDelegate != null) { mDelegate.onCancel(this); }
        return true;
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        // Playback is stopped before reporting completion so the delegate gets a quiet player.
        if(mPlayer != null) {
            mPlayer.stop();
            mPlayer.releaseCodecs();
        }
        if(mDelegate != null) { mDelegate.onComplete(this); }
    }
    @OnClick(R.id.btn_fill_mode)
    protected void onBtnFillMode() {
        switch(mAspectState){
            // Each press applies the current mode and then stores the next one, cycling fill, fit,
            // margin, then fill again.
            case AspectFill: adjustAspectFill(mTargetClip); mAspectState = AspectState.AspectFit; break;
            case AspectFit: adjustAspectFit(mTargetClip); mAspectState = AspectState.AspectMargin; break;
            case AspectMargin: default: adjustAspectMargin(mTargetClip); mAspectState = AspectState.AspectFill; break;
        }
        updateAspectButtonUI();
        // Every mode change recentres the clip by clearing its drag offset.
        initOffset(mTargetClip);
        mPlayer.update();
    }
    @OnClick(R.id.btn_xflip)
    protected void onBtnXFlip(){
        mTargetClip.getFlip().postScale(1, -1);
        mPlayer.update();
    }
    @OnClick(R.id.btn_yflip)
    protected void onBtnYFlip(){
        mTargetClip.getFlip().postScale(-1, 1);
        mPlayer.update();
    }
    @OnClick(R.id.btn_rotate_left)
    protected void onBtnRotateLeft(){
        mTargetClip.getRotation().postRotate(90);
        // A quarter turn swaps which dimension faces which side, so the old drag offset is reset.
        initOffset(mTargetClip);
        mPlayer.update();
    }
    @OnClick(R.id.btn_rotate_right)
    protected void onBtnRotateRight(){
        mTargetClip.getRotation().postRotate(-90);
        initOffset(mTargetClip);
        mPlayer.update();
    }
    private void initOffset(VisualClip clip){
        clip.setTranslate(CGPoint.CGPointZero());
    }
    private void adjustAspectFill(VisualClip clip){
        // Cast to int so the modulo test is exact; 0 and 180 keep a landscape parent, while 90 or
        // −90 leave a remainder and use the swapped one.
        int degree = (int)MatrixUtil.getRotation(clip.getRotation());
        if(degree % 180 == 0){
            CGRect parent = CGRect.New(0, 0, mProject.getAspectRatio(), 1f);
            clip.setRect(RectUtil.rectAspectFill(parent, clip.getOrgSize()));
        }else {
            // Swapped parent for a quarter-turned clip, so the clip is fitted against a frame
            // rotated the same way.
            CGRect parent = CGRect.New(0, 0, 1f, mProject.getAspectRatio());
            clip.setRect(RectUtil.rectAspectFill(parent, clip.getOrgSize()));
        }
    }
    private void adjustAspectFit(VisualClip clip){
        int degree = (int)MatrixUtil.getRotation(clip.getRotation());
        if(degree % 180 == 0){
            CGRect parent = CGRect.New(0, 0, mProject.getAspectRatio(), 1f);
            clip.setRect(RectUtil.rectAspectFit(parent, clip.getOrgSize()));
        }else {
            CGRect parent = CGRect.New(0, 0, 1f, mProject.getAspectRatio());
            clip.setRect(RectUtil.rectAspectFit(parent, clip.getOrgSize()));
        }
    }
    private void adjustAspectMargin(VisualClip clip){
        // Builds on the fit rect and then shrinks it: a fit of 1.778 × 1 becomes about 1.244 ×
        // 0.7.
        adjustAspectFit(clip);
        CGRect rect = clip.getRect();
        rect.size.width *= ClipResizeController.AspectMarginScale;
        rect.size.height *= ClipResizeController.AspectMarginScale;
    }
    private void updateAspectButtonUI(){
        // The icon reflects the stored next mode, so it previews what the following press will do.
        switch(mAspectState){
            case AspectFill: mBtnFillMode.setImageDrawable(getResources().getDrawable(R.drawable.clip_aspect_fill)); break;
            case AspectFit: mBtnFillMode.setImageDrawable(getResources().getDrawable(R.drawable.clip_aspect_fit)); break;
            case AspectMargin: default: mBtnFillMode.setImageDrawable(getResources().getDrawable(R.drawable.clip_aspect_margin)); break;
        }
    }

    //MARK: - ComplexPlayer Delegate

    @Override
    public void ComplexPlayer_onReady(ComplexPlayerController controller) {
        // Checked before posting and again inside the runnable, because the view can be destroyed
        // in between.
        if(isViewDestroyed()) { return; }
        getActivity().runOnUiThread(()->{
            if(isViewDestroyed()) { return; }
            int width = (int)mPlayer.mAspectViewSize.width;
            int height = (int)mPlayer.mAspectViewSize.height;
            // Centres the preview width in the container, then backs off the button width and
            // margin. A 1080 px container, 1000 px preview and 100 px button with a 30 px margin
            // give 540 + 500 − 100 − 30 = 910.
            mBtnFillMode.setX(mContainerVideo.getWidth() / 2f + width / 2f - mBtnFillMode.getWidth() - AspectButtonMargin);
            mBtnFillMode.setY(mContainerVideo.getHeight() / 2f + height / 2f - mBtnFillMode.getHeight() - AspectButtonMargin);

            hideWaitScreen();
            // The seek happens only once the player is ready, so the preview opens at the
            // requested time rather than the start.
            mPlayer.seekToTime(mTargetTime, null);
            mPlayer.showGridLines(true);
        });
    }
    @Override public void ComplexPlayer_willFinish(ComplexPlayerController controller) { }
    @Override public void ComplexPlayer_onEOS(ComplexPlayerController controller) { }
    @Override public void ComplexPlayer_onUpdateTime(ComplexPlayerController controller, CMTime time) { }
    @Override public void ComplexPlayer_didStop() { }

    //MARK: - WaitScreen

    private void setupWaitScreen(){
        // Consumes every touch so nothing beneath the wait screen reacts while it is visible.
        mContainerWait.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override public boolean onTouch(View v, MotionEvent event) { return true; }
        });
        // Builds a looping indicator animation bound to the wait view; it is started and stopped
        // by show and hide.
        mWaitSWFControl = SWFController.build(DecoManagerFacade.getIndicatorMovie(), null).withRepeat(true).withTargetView(mWaitIndicator);
    }
    private void showWaitScreen(){
        mContainerWait.setVisibility(View.VISIBLE);
        if(mWaitSWFControl != null) { mWaitSWFControl.start(); }
    }
    private void hideWaitScreen(){
        if(mWaitSWFControl != null) { mWaitSWFControl.stop(); }
        mContainerWait.setVisibility(View.GONE);
    }
    private void releaseWaitScreen(){
        // The null check makes release safe to call twice, and the null assignment keeps show and
        // hide from touching a destroyed animation.
        if(mWaitSWFControl != null) {
            mWaitSWFControl.destroy();
            mWaitSWFControl = null;
        }
    }

    //MARK: - Delegate
    public interface Delegate {
        void onComplete(ClipResizeController controller);
        void onCancel(ClipResizeController controller);
    }
}
