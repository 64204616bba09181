/*
 * Shows one decoration (DecoData) on the timeline as a colored body, whose pixel position and
 * width follow the decoration's time range through the shared TimePixelConverter. configure
 * supplies the data and the two colors. setEdit switches between a slim, selectable body and a
 * taller edit body. In edit mode, updateActionFrameList keeps one ActionFrameButton for each
 * action frame. moveTimeRange shifts the whole range by a drag distance, clamped to the available
 * range given to setEdit, and returns the part it could not apply. Select taps and action-frame
 * taps go out through Listener, and subclasses supply their own layout and fill in updateInfo.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.editor.timecontroll.TimeScaleView;
import com.jalvomex.vidmakeditor.trump.utils.ui.PerformClickFrameLayout;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimoutil.observe.ObservingService;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGRange2;
import com.syletia.vimoutil.util.DpConverter;

import java.util.LinkedList;
import java.util.List;

public class DecoDurationBase extends TimeScaleView implements ActionFrameButton.OnCallback {

    //---------------------------------------------------------------------------------------------
    //region Constants
    protected static final int ACTION_FRAME_SIZE = DpConverter.dpToPx(24);
    /**
     * Body height outside edit mode; setEdit swaps in BODY_EDIT_HEIGHT while editing.
     */
    public static final int BODY_HEIGHT = DpConverter.dpToPx(24);
    public static final int BODY_EDIT_HEIGHT = DpConverter.dpToPx(45);
    //endregion
    //---------------------------------------------------------------------------------------------
    //region Variables
    @BindView(R.id.body_view) protected PerformClickFrameLayout mBodyView;
    /**
     * Parent of the action-frame buttons; its children and mActionFrameButtonList are added and
     * removed together, so they match in count and order.
     */
    @BindView(R.id.action_frame_container) protected FrameLayout mActionFrameContainer;
    @BindView(R.id.btn_select) protected Button mBtnSelect;
    @BindView(R.id.v_separator) protected View mSeparator;
    /**
     * Only setEdit changes this; updateActionFrameList and the body color read it.
     */
    protected boolean mEdit = false;
    protected DecoData mDecoData;
    /**
     * Outer bounds for moveTimeRange; only setEdit assigns it, so setEdit must run before any
     * move.
     */
    protected CMTimeRange mAvailableRange;
    /**
     * Time that decides which action-frame button is highlighted; it starts at zero in init.
     */
    protected CMTime mCurrentTime;
    /**
     * Shortest duration the tolerance helpers let the range end up with, taken from the module
     * config in init.
     */
    protected CMTime mMinimumDuration;
    /**
     * Button i shows decoData.actionFrameAt(i) while editing a decoration with multiple action
     * frames; the list is empty otherwise.
     */
    protected List<ActionFrameButton> mActionFrameButtonList;
    protected VLHScrollView mScrollView;

    protected Listener mListener = null;
    /**
     * Set by configure; setEdit and configure choose one of the two by edit state.
     */
    private int mNormalColor = 0;
    private int mEditColor = 0;
    //endregion
    //---------------------------------------------------------------------------------------------
    //region Listener
    public interface Listener {
        /**
         * Fired by the select button, which is hidden while editing, so this only comes outside
         * edit mode.
         */
        void DecoDuration_onSelect(DecoDurationBase view);
        /**
         * Fired when an action-frame button is tapped, with an ActionFrame generated at that
         * button's time.
         */
        void DecoDuration_onSelectActionFrame(DecoDurationBase view, ActionFrame actionFrame);
    }
    //endregion
    //---------------------------------------------------------------------------------------------
    //region Constructor
    public DecoDurationBase(Context context) {
        super(context);
    }
    public DecoDurationBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DecoDurationBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public DecoDurationBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        mCurrentTime = CMTime.kCMTimeZero();
        mActionFrameButtonList = new LinkedList<>();
        mMinimumDuration = VimoModuleConfig.DECO_MIN_DURATION_CMTIME.copy();
    }
    @Override
    protected int getLayoutResourceId() { return R.layout.deco_duration_base; }
    @Override
    protected void getUIReferences() { }
    @Override
    protected boolean hasLayoutResource() { return true; }
    @Override
    public void destroy() {
        // Drops the scroll view and data references and removes every observer registered with
        // this view as context; afterwards, methods that read mDecoData, such as getTimeRange, can
        // no longer be used.
        super.destroy();
        mScrollView = null;
        mDecoData = null;
        ObservingService.removeObserversInContext(this);
    }
    //endregion
    //---------------------------------------------------------------------------------------------
    //region Events
    @Override
    protected void addEvent() {
        super.addEvent();
        mBtnSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (DecoDurationBase.this.mListener != null) {
                    DecoDurationBase.this.mListener.DecoDuration_onSelect(DecoDurationBase.this);
                }
            }
        });
    }
    //endregion
    //---------------------------------------------------------------------------------------------
    //region Get/Set

    public void configure(DecoData decoData, int normalColor, int editColor) {
        this.mDecoData = decoData;
        this.mNormalColor = normalColor;
        this.mEditColor = editColor;

        // Only the colors are applied here; layout, buttons and info wait for update, reload or
        // setEdit.
        mBodyView.setBackgroundColor(isEdit()? mEditColor : mNormalColor);
    }

    public DecoData getDecoData() { return mDecoData; }

    /**
     * Reapplies the stored data and colors, then runs the full update chain.
     */
    public void reload() {
        // refresh 다시 하기
        configure(mDecoData,mNormalColor,mEditColor);
        update();
    }

    public void setListener(Listener listener) { this.mListener = listener; }

    public void setCurrentTime(CMTime time) {
        this.mCurrentTime = time.copy();
    }

    @Override
    public CMTimeRange getTimeRange() {
        // The range is stored in the DecoData itself, so reads and writes go straight through and
        // configure must have supplied data first.
        return mDecoData.getTimeRange();
    }

    @Override
    public void setTimeRange(CMTimeRange timeRange) {
        mDecoData.setTimeRange(timeRange);
    }

    public CGRange2 getPixelRange() {
        // Starts from this view's x minus the superclass offset and spans its total width, then
        // pulls each edge in by a pixel where it converts to a time outside the decoration's
        // range.
        CGRange2 range = CGRange2.newRange(getX() - mOffsetX, getTotalWidth());

        if (CMTime.Compare(TimePixelConverter.shared().pixelToTime(range.mStart), mDecoData.getTimeRange().start) < 0) {
            // The start pixel maps before the range start, so the start moves one pixel right and
            // the length shrinks to keep the end in place.
            range.mStart += 1f;
            range.mLength -= 1f;
        }

        // Likewise, an end pixel that maps past the range end is pulled in by one.
        if (CMTime.Compare(TimePixelConverter.shared().pixelToTime(range.getMax()), mDecoData.getTimeRange().getEnd()) > 0)
            range.mLength -= 1f;

        // Example: start 100 and length 50 with both checks true give start 101 and length 48; a
        // length of 1 would become -1, so it is clamped to 0.
        range.mLength = Math.max(range.mLength, 0f);
        return range;
    }

    public boolean isEdit() { return this.mEdit; }

    public void updateInfo(){

    }

    public void setEdit(boolean edit, CMTimeRange availableRange, VLHScrollView scrollView) {
        this.mEdit = edit;
        this.mAvailableRange = availableRange;
        this.mScrollView = scrollView;
        // Must follow the mEdit assignment because updateActionFrameList reads isEdit() to decide
        // whether to build buttons or clear them.
        updateActionFrameList();
        if (mEdit) {

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BODY_EDIT_HEIGHT);
            layoutParams.gravity = Gravity.CENTER;
            mBodyView.setLayoutParams(layoutParams);
            mBodyView.setBackgroundColor(mEditColor);
            mBtnSelect.setVisibility(View.GONE);
            mSeparator.setVisibility(View.GONE);
        } else {

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BODY_HEIGHT);
            layoutParams.gravity = Gravity.CENTER;
            mBodyView.setLayoutParams(layoutParams);
            mBodyView.setBackgroundColor(mNormalColor);
            mSeparator.setVisibility(View.VISIBLE);
            mBtnSelect.setVisibility(View.VISIBLE);
            // Leaving edit mode also strips any long-click and touch handlers from the body.
            mBodyView.setOnLongClickListener(null);
            mBodyView.setOnTouchListener(null);
        }
    }

    public void updateToTime(CMTime time) {
        // A button is highlighted only when its time equals the new time exactly.
        this.mCurrentTime = time.copy();
        for (ActionFrameButton button : mActionFrameButtonList) {
            button.setHighlight(CMTime.Compare(button.getTime(), time) == 0);
        }
    }

    public void updateState() {
        // Layout first, then the buttons, then the subclass info, so the info is filled in after
        // the body is laid out.
        updateLayout();
        updateActionFrameList();
        updateInfo();
    }

    public void update() {
        updateState();
        // Reapplies the highlight for the stored time after the buttons may have been rebuilt.
        updateToTime(mCurrentTime);
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
    }

    public void updateActionFrameList() {

        //-------------------------------------------------------------------------------------
        //region 관련 변수 정의
        DecoData decoData = getDecoData();
        // Reconciles the buttons with the decoration's action frames: it grows the list as needed,
        // repositions and re-highlights each button, then trims the extras.
        if (decoData == null) return;
        // Buttons exist only while editing a decoration with multiple action frames; otherwise
        // every button is removed and the list is emptied.
        if (!isEdit() || !decoData.getMultiActionFrame()) {
            for (ActionFrameButton button : mActionFrameButtonList) {
                button.setVisibility(View.GONE);
                mActionFrameContainer.removeView(button);
            }
            mActionFrameButtonList.clear();
            return;
        }
        //endregion
        //-------------------------------------------------------------------------------------

        for (int i = 0; i < decoData.actionFrameCount(); i++) {

            //---------------------------------------------------------------------------------------------
            //region add actionFrameButton
            if (mActionFrameButtonList.size() <= i) {

                // New buttons are only appended, so index i exists once this block ends and
                // existing buttons are reused.
                ActionFrameButton actionFrameButton = new ActionFrameButton(getContext());

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ACTION_FRAME_SIZE, ACTION_FRAME_SIZE);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                actionFrameButton.setLayoutParams(layoutParams);
                actionFrameButton.setOnCallback(this);
                mActionFrameContainer.addView(actionFrameButton);

                mActionFrameButtonList.add(actionFrameButton);
            }
            //endregion
            //---------------------------------------------------------------------------------------------

            //---------------------------------------------------------------------------------------------
            //region 그 객체 정보 갱신
            ActionFrameButton actionFrameButton = mActionFrameButtonList.get(i);
            actionFrameButton.setTime(decoData.actionFrameAt(i).mTime);
            // The frame time is made relative to the range start, converted to pixels and
            // centered; for example, an offset that maps to 200 px gives x = 200 -
            // ACTION_FRAME_SIZE / 2.
            actionFrameButton.setX(TimePixelConverter.shared().timeToPixel(CMTime.Sub(actionFrameButton.getTime(), decoData.getTimeRange().start)) - ACTION_FRAME_SIZE / 2);
            actionFrameButton.setHighlight(CMTime.Compare(mCurrentTime, actionFrameButton.getTime()) == 0);
            //endregion
            //---------------------------------------------------------------------------------------------
        }

        //---------------------------------------------------------------------------------------------
        //region 더 큰경우 나머지는 삭제
        while (mActionFrameButtonList.size() > decoData.actionFrameCount()) {
            // Removes the last button from both the container and the list until the count matches
            // actionFrameCount.
            mActionFrameContainer.removeView(mActionFrameButtonList.get(mActionFrameButtonList.size() - 1));
            mActionFrameButtonList.remove(mActionFrameButtonList.get(mActionFrameButtonList.size() - 1));
        }
        //endregion
        //---------------------------------------------------------------------------------------------
    }

    public int getEditModeColor() { return this.mEditColor; }

    public int getMoveModeColor() { return this.mNormalColor; }

    public void setMoveModeColor(int color) {
        // Only recolors the body; the stored normal color stays as it was.
        mBodyView.setBackgroundColor(color);
    }

    public CMTime moveTimeRange(float distanceX) {
        // Converts a horizontal drag into a time shift and moves the whole range, keeping its
        // duration, as far as the available range and minimum duration allow. It returns the part
        // of the shift that could not be applied.
        CMTime moveTime = TimePixelConverter.shared().pixelToTime(distanceX);
        // A drag that converts to zero time changes nothing.
        if (CMTime.Compare(moveTime, CMTime.kCMTimeZero()) == 0) return CMTime.kCMTimeZero();

        CMTime xTime;
        CMTime remainTime;
        // Negative means moving earlier, so the start is clamped; example: range 5–8 s, available
        // start 3 s, move -4 s gives a new start of 1 s, clamped to 3 s, so xTime is -2 s and
        // remainTime is -2 s.
        if (CMTime.Compare(moveTime, CMTime.kCMTimeZero()) < 0) {
            CMTime newStartTime = CMTime.Add(getTimeRange().start, moveTime);
            CMTime toleranceTime = toleranceStartTime(newStartTime);
            xTime = CMTime.Sub(toleranceTime, getTimeRange().start);
            remainTime = CMTime.Sub(newStartTime, toleranceTime);
        } else {
            // newEndTime : endTime + moveTime;
            CMTime newEndTime = CMTime.Add(getTimeRange().getEnd(), moveTime);
            // Moving later clamps the end; example: range 5–8 s, available end 10 s, move +3 s
            // gives a new end of 11 s, clamped to 10 s, so xTime is +2 s, remainTime is +1 s and
            // the range becomes 7–10 s.
            CMTime toleranceTime = toleranceEndTime(newEndTime);
            xTime = CMTime.Sub(toleranceTime, getTimeRange().getEnd());
            remainTime = CMTime.Sub(newEndTime, toleranceTime);
        }

        // Action frames shift by the same applied amount so they keep their place inside the
        // range.
        mDecoData.shiftActionFrame(xTime);
        setTimeRange(CMTimeRange.Make(CMTime.Add(getTimeRange().start, xTime), getTimeRange().duration));

        return remainTime;
    }

    private CMTime toleranceStartTime(CMTime newStartTime) {
        // startTime >= mAvailableRange.start
        // startTime <= endTime - miniDuration
        return CMTime.Min(CMTime.Max(mAvailableRange.start.copy(), newStartTime), CMTime.Sub(getTimeRange().getEnd(), mMinimumDuration));
    }
    private CMTime toleranceEndTime(CMTime newEndTime) {
        // endTime >= startTime + miniDuration
        // endTime <= mAvailableRange end
        return CMTime.Min(CMTime.Max(newEndTime, CMTime.Add(getTimeRange().start, mMinimumDuration)), mAvailableRange.getEnd());
    }

    //endregion
    //---------------------------------------------------------------------------------------------
    //region ActionFrameButton.onCallback
    @Override
    public void OnActionFrameButtonClick(ActionFrameButton button) {
        if (mListener != null) {
            // An ActionFrame is generated only when someone is listening, using the button's time
            // and the decoration's multi-frame flag.
            ActionFrame af = mDecoData.genActionFrame(button.getTime(), mDecoData.getMultiActionFrame());
            mListener.DecoDuration_onSelectActionFrame(this, af);
        }
    }
    //endregion
    //---------------------------------------------------------------------------------------------
}
