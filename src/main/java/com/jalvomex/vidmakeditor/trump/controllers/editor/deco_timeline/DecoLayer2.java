/*
 * Shows one deco layer as a timeline row. It keeps the layer's DecoData items in a list, and a map
 * from each item's identifier to the DecoDurationBase view drawn for it in mMainContainer.
 * applyDecoSpec must run before any method that reads mLayerSpec. After that, callers set the
 * project, player, scroll view and margin, add decos, and push time and state updates. Edit mode
 * lifts one duration view above a dim view and attaches a DecoAdjustView whose handles drive a
 * shared TimeRangeAdjustControl. Callbacks from that control and from the mover delegate write the
 * new range into the editing DecoData and pass will/is/did events on to the Listener.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoAdjustView;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationFilter;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationPip;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationSound;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationSticker;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationText;
import com.jalvomex.vidmakeditor.trump.editor.timecontroll.TimeRangeAdjustControl;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DecoLayer2 extends DRFrameLayout implements DecoDurationBase.Listener, TimeRangeAdjustControl.Listener {
    @BindView(R.id.container_main)
    protected ViewGroup mMainContainer;

    @BindView(R.id.view_dim)
    protected View mViewDim;

    /**
     * Receives selection and edit events for this layer's decos. Every callback passes this layer
     * so one listener can serve several layers.
     */
    public interface Listener
    {
        void DecoLayer_onSelectDeco(DecoLayer2 decoLayer2, DecoDurationBase decoDuration);
        void DecoLayer_onSelectActionFrame(DecoLayer2 decoLayer2, ActionFrame frame);

        // deco duration start time, end time change event
        void DecoLayer_willChangeDecoDuration(DecoLayer2 decoLayer2, DecoDurationBase decoDuration);
        void DecoLayer_isChangingDecoStartTime(DecoLayer2 decoLayer2, DecoDurationBase decoDuration);
        void DecoLayer_isChangingDecoEndTime(DecoLayer2 decoLayer2, DecoDurationBase decoDuration);
        /**
         * touchExtension is passed through unchanged from TimeRangeAdjustControl's
         * didChangeTimeRange callback.
         */
        void DecoLayer_didChangeDecoDuration(DecoLayer2 decoLayer2, DecoDurationBase decoDuration, boolean touchExtension);

        // deco duration position move
        void DecoLayer_willMoveDecoDuration(DecoLayer2 decoLayer2, DecoDurationBase decoDuration);
        void DecoLayer_isMovingDecoDuration(DecoLayer2 decoLayer2, DecoDurationBase decoDuration);
        void DecoLayer_didMoveDecoDuration(DecoLayer2 decoLayer2, DecoDurationBase decoDuration);
    }

    private Listener mListener = null;
    private DecoUXDef.DecoLayerSpec mLayerSpec = null;

    private Project mProject = null;

    /**
     * Only createDecoDuration reads this, as each new view's X offset. Views that already exist
     * keep the old offset when it changes.
     */
    private float mHorizMargin = 0;

    private ComplexPlayerController mPlayer = null;

    // Set in init(), which runs from the super constructor: an initialiser here would undo it.
    private CMTime mCurrentTime;
    /**
     * Keyed by DecoData.identifier(). addDeco adds an entry and removeDeco removes it, so lookups
     * return null for decos not in this layer.
     */
    private Map<UUID, DecoDurationBase> mDecoDurationTable;

    private List<DecoData> mDecoDataList;
    private VLHScrollView mParentScrollView = null;

    private int mDecoPageNo;

    // current edit data
    private DecoData mEditingDecoData = null;
    private TimeRangeAdjustControl mTimeRangeAdjustControl;
    /**
     * Built anew by each setupAdjust call. removeAdjustHandles sets it back to null, so it is
     * non-null only during edit mode.
     */
    private DecoAdjustView mAdjustView = null;

    public DecoLayer2(Context context) {
        super(context);
    }

    public DecoLayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoLayer2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DecoLayer2(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        mCurrentTime = CMTime.kCMTimeZero();
        mDecoDurationTable = new HashMap<>();
        mDecoDataList = new LinkedList<>();

        // One control is reused across edit sessions. removeAdjustHandles cleans it on exit
        // instead of discarding it.
        mTimeRangeAdjustControl = new TimeRangeAdjustControl(getContext());
        mTimeRangeAdjustControl.setListener(this);

    }

    /**
     * The outside listener is cleared first, then every duration view is destroyed. The control is
     * detached from this layer before it is cleaned, and the collections are emptied last.
     */
    @Override
    public void destroy() {
        mListener = null;

        mProject = null;
        mPlayer = null;
        mParentScrollView = null;

        for (DecoDurationBase decoDurationBase : mDecoDurationTable.values()) {
            decoDurationBase.destroy();
        }

        mTimeRangeAdjustControl.setListener(null);
        mTimeRangeAdjustControl.clean();

        mDecoDataList.clear();
        mDecoDurationTable.clear();

        super.destroy();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.deco_layer;
    }

    @Override
    protected void getUIReferences() {

    }

    @Override
    protected void addEvent() {

    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    /**
     * Reads mLayerSpec, so applyDecoSpec must have run first, or this throws.
     */
    public String getIdentifier() {
        return mLayerSpec.mLayerID;
    }

    public void setListener(Listener listener) { mListener = listener; }

    public void setProject(Project project) { mProject = project; }

    public void setPlayer(ComplexPlayerController player){ mPlayer = player; }

    public void setParentScrollView(VLHScrollView scrollView) {
        mParentScrollView = scrollView;
    }

    /**
     * Stores cmTime.copy() rather than the caller's instance.
     */
    public void setCurrentTime(CMTime cmTime) { mCurrentTime = cmTime.copy(); }

    /**
     * When a player is set, its time wins. Otherwise this returns the last time given to
     * setCurrentTime or updateToTime.
     */
    public CMTime getCurrentTime() {
        CMTime cmTime = null;
        if (mPlayer == null) {
            cmTime = mCurrentTime;
        } else {
            cmTime = mPlayer.getCurrentTime();
        }
        return cmTime;
    }

    public boolean isAvailable() {
        return mLayerSpec.mAvailable;
    }

    // MARK: -  deco resources
    public void addDeco(DecoData decoData) {
        mDecoDataList.add(decoData);
        decoData.setLayerID(getIdentifier());

        addDecoDuration(decoData);
    }

    /**
     * Removes the deco from both collections. The view is hidden, detached and destroyed only if
     * the table had one for this deco.
     */
    public void removeDeco(DecoData decoData) {
        mDecoDataList.remove(decoData);

        DecoDurationBase decoDurationBase = null;
        if (mDecoDurationTable.containsKey(decoData.identifier())) {
            decoDurationBase = mDecoDurationTable.get(decoData.identifier());
            mDecoDurationTable.remove(decoData.identifier());
        }

        if (decoDurationBase != null) {
            decoDurationBase.setVisibility(GONE);
            mMainContainer.removeView(decoDurationBase);
            decoDurationBase.destroy();
        }
    }

    public void setHorizMargin(float horizMargin) {
        mHorizMargin = horizMargin;
    }

    public void applyDecoSpec(int decoPageNo, DecoUXDef.DecoLayerSpec decoLayerSpec) {
        mLayerSpec = decoLayerSpec;
        mDecoPageNo = decoPageNo;
    }

    public String getDecoType() {
        return mLayerSpec.mDecoType;
    }

    public int getDecoPageNo() {
        return mDecoPageNo;
    }

    public DecoDurationBase decoDuration(DecoData decoData) {
        if (decoData == null) {
            return null;
        }

        DecoDurationBase decoDurationBase = null;
        if (mDecoDurationTable.containsKey(decoData.identifier())) {
            decoDurationBase = mDecoDurationTable.get(decoData.identifier());
        }
        return decoDurationBase;
    }

    // MARK: -  main actions
    public void updateToTime(CMTime cmTime) {
        if (!mLayerSpec.mAvailable) {
            return;
        }
        mCurrentTime = cmTime.copy();

        DecoDurationBase decoDurationBase = this.decoDuration(mEditingDecoData);
        if (decoDurationBase != null) {
            decoDurationBase.updateToTime(cmTime);
        }
    }

    /**
     * Refreshes every duration view. While a deco is being edited, it also rebuilds the control's
     * range from that deco's start and duration and re-lays out the adjust handles.
     */
    public void updateState() {
        if (!mLayerSpec.mAvailable) {
            return;
        }

        for (DecoDurationBase decoDurationBase : mDecoDurationTable.values()) {
            decoDurationBase.updateState();
        }

        DecoDurationBase decoDurationBase = this.decoDuration(mEditingDecoData);
        if (decoDurationBase != null) {
            mTimeRangeAdjustControl.setCurrentTimeRange(CMTimeRange.Make(mEditingDecoData.getTimeRange().start,  mEditingDecoData.getTimeRange().duration));

            updateAdjustView();
        }
    }

    /**
     * Refreshes state first, then re-applies the stored time so the editing view picks up the
     * current time after its refresh.
     */
    public void update() {
        updateState();
        updateToTime(mCurrentTime);
    }

    public void updateDeco(DecoData decoData) {
        if (!mLayerSpec.mAvailable) {
            return;
        }
        if (decoData == null) {
            return;
        }

        DecoDurationBase decoDurationBase = this.decoDuration(decoData);
        if (decoDurationBase != null) {
            decoDurationBase.update();
        }

        // Compares by reference, so only the same DecoData instance as the editing one resyncs the
        // control and handles.
        if (decoData == mEditingDecoData){
            mTimeRangeAdjustControl.setCurrentTimeRange(CMTimeRange.Make(mEditingDecoData.getTimeRange().start,  mEditingDecoData.getTimeRange().duration));

            updateAdjustView();
        }
    }

    public DecoData getEditingDecoData(){
        return  mEditingDecoData;
    }


    /**
     * A null argument only clears the editing deco and touches no view. Callers should exit any
     * earlier edit first.
     */
    public void enterEditMode(DecoDurationBase decoDurationBase) {
        if (decoDurationBase == null) {
            mEditingDecoData = null;
            return;
        }

        mEditingDecoData = decoDurationBase.getDecoData();

        // The editable span is the whole project, from zero to mProject.getDuration(), so
        // setProject must have been called.
        decoDurationBase.setEdit(true, CMTimeRange.Make(CMTime.kCMTimeZero(), mProject.getDuration()), mParentScrollView);
        decoDurationBase.setCurrentTime(mCurrentTime);
        decoDurationBase.update();

        // Removing and re-adding moves the view to the top of the container. The dim view goes up
        // first and the duration view after it, so only the edited deco sits above the dim.
        // setupAdjust then adds the handles above both.
        mMainContainer.removeView(mViewDim);
        mMainContainer.addView(mViewDim);
        mViewDim.setVisibility(VISIBLE);

        mMainContainer.removeView(decoDurationBase);
        mMainContainer.addView(decoDurationBase);

        setupAdjust();
    }

    /**
     * Does nothing when no deco is in edit mode.
     */
    public void exitEditMode() {
        if (mEditingDecoData == null) {
            return;
        }

        DecoDurationBase decoDurationBase = this.decoDuration(mEditingDecoData);
        if (decoDurationBase != null) {
            decoDurationBase.setEdit(false, null, null);
            mMainContainer.removeView(decoDurationBase);
            // Re-inserting at index 0 puts the view back at the bottom of the container, below the
            // dim view and the other decos.
            mMainContainer.addView(decoDurationBase, 0);
        }

        mEditingDecoData = null;

        removeAdjustHandles();
        mViewDim.setVisibility(GONE);
    }

    /**
     * Maps the deco's type string to a view class and two ARGB colours, both with the same RGB:
     * the first with alpha 0xAA, the second opaque. For example, "sound_fx" gives a
     * DecoDurationSound configured with 0xAA68A75A and 0xFF68A75A. "label" uses a text view but
     * the sticker colours. An unmatched type yields null.
     */
    private DecoDurationBase createDecoDuration(DecoData decoData) {
        DecoDurationBase decoDuration = null;
        switch (decoData.type()) {
            case "sound_bgm":
            case "sound_fx":
            case "sound_record":
                decoDuration = new DecoDurationSound(getContext());
                decoDuration.configure(decoData, 0xAA68A75A, 0xFF68A75A);
                break;
            case "sticker":
            case "template":
                decoDuration = new DecoDurationSticker(getContext());
                decoDuration.configure(decoData, 0xAAE8AF42, 0xFFE8AF42);
                break;
            case "label":
                decoDuration = new DecoDurationText(getContext());
                decoDuration.configure(decoData, 0xAAE8AF42, 0xFFE8AF42);
                break;
            case "text":
            case "caption":
                decoDuration = new DecoDurationText(getContext());
                decoDuration.configure(decoData, 0xAA3BAFDB, 0xFF3BAFDB);
                break;
            case "pip_image":
            case "pip_gif":
            case "pip_video":
                decoDuration = new DecoDurationPip(getContext());
                decoDuration.configure(decoData, 0xAAFC8241, 0xFFFC8241);
                break;
            case "filter_fx":
            case "filter_adjust":
            case "fx_mosaic":
                decoDuration = new DecoDurationFilter(getContext());
                decoDuration.configure(decoData, 0xAA9DD5B3, 0xFF9DD5B3);
                break;
            default:
                // NOP
        }
        if (decoDuration != null) {
            decoDuration.setOffsetX(mHorizMargin);
        }
        return decoDuration;
    }

    /**
     * The view goes into the table before its listener is set. The final update() draws its
     * initial state.
     */
    private void addDecoDuration(DecoData decoData) {
        if (decoData == null) {
            return;
        }

        DecoDurationBase decoDuration = this.createDecoDuration(decoData);
        mDecoDurationTable.put(decoData.identifier(), decoDuration);
        decoDuration.setListener(this);

        mMainContainer.addView(decoDuration, this.getChildCount() - 1);

        decoDuration.update();
    }

    /**
     * Requires mEditingDecoData to be set and its view to be in the table. The handles are added
     * and sized first. The control is then given the minimum duration, the current range, the
     * scroll view, the touch target and the available range. The touch target is this layer's
     * parent, which must be a ViewGroup.
     */
    private void setupAdjust() {
        DecoDurationBase decoDuration = mDecoDurationTable.get(mEditingDecoData.identifier());

        mAdjustView = new DecoAdjustView(getContext());

        mAdjustView.setAdjustTouchListener(mTimeRangeAdjustControl.getStartGesture(), mTimeRangeAdjustControl.getEndGesture());
        mAdjustView.setTimeMoverDelegate(createDecoMoveHandlerDelegate(decoDuration));
        mAdjustView.setBtnMoverIconColor(decoDuration.getEditModeColor());

        mMainContainer.addView(mAdjustView);
        updateAdjustView();

        mTimeRangeAdjustControl.setMinimumDuration(VimoModuleConfig.DECO_MIN_DURATION_CMTIME);
        mTimeRangeAdjustControl.setCurrentTimeRange(decoDuration.getTimeRange());

        mTimeRangeAdjustControl.setScrollView(mParentScrollView);
        mTimeRangeAdjustControl.setTouchTargetView((ViewGroup) getParent());

        mTimeRangeAdjustControl.setAvailableTimeRange(this.computeAvailableTimeRange(decoDuration.getDecoData()));

    }

    /**
     * Each callback returns at once after destroy. Start switches the view and mover icon to the
     * move colour. Each drag step shifts the view by dx and shows the resulting offset time on the
     * handles.
     */
    private DecoAdjustView.Delegate createDecoMoveHandlerDelegate(final DecoDurationBase decoDuration) {
        return new DecoAdjustView.Delegate() {
            @Override
            public void DecoAdjust_onStartMoveMode() {
                if (mDestroy) return;

                decoDuration.setMoveModeColor(decoDuration.getMoveModeColor());
                mAdjustView.setBtnMoverIconColor(decoDuration.getMoveModeColor());

                if (mListener != null) {
                    mListener.DecoLayer_willMoveDecoDuration(DecoLayer2.this, decoDuration);
                }
            }

            @Override
            public void DecoAdjust_onChangePosition(float dx) {
                if (mDestroy) return;

                CMTime offsetTime = decoDuration.moveTimeRange(dx);
                mAdjustView.setOffsetTime(offsetTime);

                if (mListener != null) {
                    mListener.DecoLayer_isMovingDecoDuration(DecoLayer2.this, decoDuration);
                }
            }

            @Override
            public void DecoAdjust_onEndMoveMode() {
                if (mDestroy) return;

                // The drag moved only pixels, so the new start is read back from the view's pixel
                // start and written into the DecoData's range. The control's available range is
                // recomputed because, for sound, it depends on the start.
                CMTime startTime = TimePixelConverter.shared().pixelToTime(decoDuration.getPixelRange().mStart);
                decoDuration.getDecoData().getTimeRange().start = startTime;

                mTimeRangeAdjustControl.setCurrentTimeRange(decoDuration.getTimeRange());
                mTimeRangeAdjustControl.setAvailableTimeRange(computeAvailableTimeRange(decoDuration.getDecoData()));

                // Restores the edit-mode colour that DecoAdjust_onStartMoveMode replaced.
                decoDuration.setMoveModeColor(decoDuration.getEditModeColor());
                mAdjustView.setBtnMoverIconColor(decoDuration.getEditModeColor());

                if (mListener != null) {
                    mListener.DecoLayer_didMoveDecoDuration(DecoLayer2.this, decoDuration);
                }
            }
        };
    }

    /**
     * Silently skips when there are no handles or no editing deco.
     */
    private void updateAdjustView() {
        if (mAdjustView == null || mEditingDecoData == null) {
            return;
        }

        DecoDurationBase decoDurationBase = this.decoDuration(mEditingDecoData);
        if (decoDurationBase == null) {
            return;
        }

        // The handles span the body plus two adjust buttons plus the mover. With a 300 px body, 20
        // px buttons and a 30 px mover, that is 370 px.
        int adjustWidth = (int) (decoDurationBase.getTotalWidth() + (DecoAdjustView.ADJUST_BTN_WIDTH * 2) + DecoAdjustView.MOVER_BTN_WITH_MARGIN);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adjustWidth, DecoDurationBase.BODY_EDIT_HEIGHT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mAdjustView.setLayoutParams(layoutParams);

        // Shifts the handles left by one button plus the mover. In the example above, they start
        // 50 px before the body, leaving 20 px past its end for the end button.
        float deltaX = DecoAdjustView.ADJUST_BTN_WIDTH + DecoAdjustView.MOVER_BTN_WITH_MARGIN;
        mAdjustView.setX(decoDurationBase.getX() - deltaX);

    }

    /**
     * The touch listeners and the delegate are cleared before the view is removed, so touches that
     * arrive later cannot reach this layer. The control is cleaned even when no handles exist.
     */
    public void removeAdjustHandles() {
        if (mAdjustView != null) {
            mAdjustView.setAdjustTouchListener(null, null);
            mAdjustView.setTimeMoverDelegate(null);
            mAdjustView.setVisibility(GONE);

            mMainContainer.removeView(mAdjustView);
            mAdjustView = null;
        }

        mTimeRangeAdjustControl.clean();
    }

    /**
     * Sound can only span where its source audio exists. The source starts at the timeline start
     * minus the offset into the sound and lasts the original duration, clamped to [0, project
     * duration]. For example, start 5s, offset 2s, length 10s and a 20s project give 3s to 13s. An
     * offset of 6s gives -1s, clamped to 0s to 9s. Other decos get the whole project.
     */
    private CMTimeRange computeAvailableTimeRange(DecoData decoload) {
        if (decoload instanceof SoundData) {
            SoundData soundInfo = (SoundData)decoload;

            CMTime minStartTime = CMTime.kCMTimeZero();
            CMTime maxEndTime = mProject.getDuration();

            CMTime sourceStartTime = CMTime.Sub(soundInfo.getTimeRange().start, soundInfo.getSoundStartOffsetTime());
            CMTime sourceEndTime = CMTime.Add(sourceStartTime, soundInfo.getOrgDuration());

            return CMTimeRange.MakeFromTo(CMTime.Max(minStartTime, sourceStartTime), CMTime.Min(sourceEndTime, maxEndTime));
        }
        else {
            return CMTimeRange.Make(CMTime.kCMTimeZero(), mProject.getDuration());
        }
    }

    /**
     * Writes the range without dropping action frames, then re-lays out the editing view. The deco
     * must have a view in the table.
     */
    private void updateEditingDecoDurationTimeRange(CMTimeRange timeRange) {
        mEditingDecoData.updateTimeRangeWithoutDropActionFrames(timeRange);
        decoDuration(mEditingDecoData).updateLayout();

    }


    // MARK: -  TimeAdjustControl.Listener
    @Override
    public void TimeAdjustView_willChangeTimeRange(TimeRangeAdjustControl adjustControl) {
        // Each TimeAdjustView callback returns at once after destroy.
        if (mDestroy) return;

        if (mListener != null) {
            mListener.DecoLayer_willChangeDecoDuration(this, this.decoDuration(mEditingDecoData));
        }
    }

    @Override
    public void TimeAdjustView_onChangeStartTime(TimeRangeAdjustControl adjustControl, CMTime timePoint) {
        if (mDestroy) return;

        DecoDurationBase decoDuration = this.decoDuration(mEditingDecoData);
        CMTimeRange timeRange = adjustControl.getCurrentTimeRange();

        // time to pixel convert to align pixel value for avoiding time list paint gaps
        int startPixel = Math.round(TimePixelConverter.shared().timeToPixel(timeRange.start));
        timeRange.start = TimePixelConverter.shared().pixelToTime(startPixel);

        // sound resource 일 경우 소리 재생 시간 보정
        if (mEditingDecoData instanceof SoundData) {
            SoundData soundInfo = (SoundData) mEditingDecoData ;
            CMTime deltaTime = CMTime.Sub(soundInfo.getTimeRange().start, adjustControl.getCurrentTimeRange().start);

            soundInfo.setSoundStartOffsetTime(CMTime.Sub(soundInfo.getSoundStartOffsetTime(), deltaTime));
        }

        mEditingDecoData.updateTimeRangeWithoutDropActionFrames(timeRange);

        if (mListener != null) {
            mListener.DecoLayer_isChangingDecoStartTime(this, decoDuration);
        }

    }

    @Override
    public void TimeAdjustView_onChangeEndTime(TimeRangeAdjustControl adjustControl, CMTime timePoint) {
        if (mDestroy) return;

        DecoDurationBase decoDuration = this.decoDuration(mEditingDecoData);
        CMTimeRange timeRange = adjustControl.getCurrentTimeRange();
        mEditingDecoData.updateTimeRangeWithoutDropActionFrames(timeRange);

        if (mListener != null) {
            mListener.DecoLayer_isChangingDecoEndTime(this, decoDuration);
        }

    }

    @Override
    public void TimeAdjustView_didChangeTimeRange(TimeRangeAdjustControl adjustControl, boolean touchExtension) {
        if (mDestroy) return;

        // Re-applies the current range through setTimeRange, the setter that the in-drag updates
        // avoided, once the drag ends.
        mEditingDecoData.setTimeRange(mEditingDecoData.getTimeRange());

        if (mListener != null) {
            mListener.DecoLayer_didChangeDecoDuration(this, this.decoDuration(mEditingDecoData), touchExtension);
        }
    }


    // MARK: -  DecoDuration.Listener

    @Override
    public void DecoDuration_onSelect(DecoDurationBase decoDuration) {
        if (mListener != null) {
            mListener.DecoLayer_onSelectDeco(this, decoDuration);
        }
    }

    @Override
    public void DecoDuration_onSelectActionFrame(DecoDurationBase decoDuration, ActionFrame frame) {
        if (mListener != null) {
            mListener.DecoLayer_onSelectActionFrame(this, frame);
        }
    }


}
