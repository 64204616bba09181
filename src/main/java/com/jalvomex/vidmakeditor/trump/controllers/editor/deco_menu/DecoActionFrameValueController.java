/*
 * Edits one numeric value of a deco's action frame at the player's current time with a single
 * ruler. Ruler values are frame values times mConvertFactor: setUXConfig scales the range up, and
 * each ruler edit is divided back down before setChangedValue writes it into the frame and stores
 * it with setActionFrame. MODE_OVERLAY_ALPHA edits the overlay transform's alpha, and every other
 * mode edits the frame's mValue. The delegate hears willChangeValue before an edit, changingValue
 * while dragging, changedValue when the edit ends, and onFinish on done or back. setUXConfig has
 * to run before the view is bound, because onViewBound copies its values into the ruler.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.os.Bundle;
import android.view.View;

import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.common.SingleRulerController;
import com.jalvomex.vidmakeditor.trump.editor.common.item_selection.ItemSelectionProvider;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimoutil.time.CMTime;

public class DecoActionFrameValueController extends SingleRulerController {
    //region Local Types
    public static final int MODE_OVERLAY_ALPHA = 1;
    public static final int MODE_SOUND_VOLUME = 2;
    public static final int MODE_FILTER_APPLY = 3;

    /**
     * changingValue and changedValue are handed a frame generated again after setActionFrame has
     * stored the edit.
     */
    public interface Delegate {
        void onFinish(DecoActionFrameValueController oController);
        void willChangeValue(DecoActionFrameValueController oController);
        void changingValue(DecoActionFrameValueController oController, ActionFrame oActionFrame);
        void changedValue(DecoActionFrameValueController oController, ActionFrame oActionFrame);
    }
    //endregion

    //region Local Variables
    private DecoData mDecoData = null;
    private ComplexPlayerController mPlayer = null;
    private String mTitle;
    private String mFormatString;
    /**
     * Multiplier from frame units to ruler units; with 100, an alpha of 0.5 shows as 50 on the
     * ruler.
     */
    private float mConvertFactor;
    /**
     * The four range fields hold values already multiplied by mConvertFactor.
     */
    private float mMinValue;
    private float mMaxValue;
    private float mDefaultValue;
    private float mUnitValue;
    private Delegate mDelegate = null;
    private ItemSelectionProvider mItemSelector = null;
    private int mMode;
    //endregion

    //region Overriding LifeCycle
    /**
     * Invoke when construct this controller programmatically.
     */
    public DecoActionFrameValueController(int topSpace, String title, DecoData decoData
            , ComplexPlayerController player, ItemSelectionProvider iSelector, int mode, Delegate delegate) {
        // Format, range and conversion factor are not set here; they come from setUXConfig.
        mTopSpace  = topSpace;
        mTitle = title;
        mDecoData  = decoData;
        mPlayer = player;
        mItemSelector = iSelector;
        mDelegate = delegate;
        mMode = mode;
    }

    /**
     * Invoke when reconstruct this controller by system(eg. device rotate, memory pressure).
     */
    public DecoActionFrameValueController(Bundle args) {
        // Only the superclass reads args, so deco data, player and delegate are null after this
        // constructor.
        super(args);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // Each change of the selected item runs update again so the ruler follows it;
        // onDestroyView removes this delegate.
        if (mItemSelector != null) {
            mItemSelector.setDelegate(new ItemSelectionProvider.Delegate() {
                @Override
                public void onSelectItem(ItemSelectionProvider provider, int currentIndex) {
                    update();
                }
            });
        }

        // Pushes the title from the constructor and the format and scaled range from setUXConfig
        // in one batch.
        mRulerValue.beginUpdate();
        mRulerValue.setTitle(mTitle);
        mRulerValue.setValueFormat(mFormatString);
        mRulerValue.setValueRange(mMinValue, mMaxValue, mDefaultValue, mUnitValue);
        mRulerValue.commitUpdate();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);

        update();
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);
    }

    @Override
    protected void onDestroyView(View view) {
        if (mItemSelector != null)
            mItemSelector.setDelegate(null);

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mPlayer = null;
        mDecoData = null;
        mDelegate = null;
        mItemSelector = null;

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // When the superclass does not consume back, it acts as done, so the press is always
        // reported as handled and ends with onFinish.
        if (super.handleBack()) return true;

        onBtnDone();
        return true;
    }
    //endregion

    //region onClick Handler
    @Override
    protected void onBtnDone() {
        super.onBtnDone();

        if (mDelegate != null)
            mDelegate.onFinish(this);
    }

    @Override
    protected void onBtnReset() {
        super.onBtnReset();

        // Reset is one full edit: willChangeValue, the ruler moved to the default, then
        // didChangeValue writes the default divided by mConvertFactor into the frame and notifies
        // changedValue.
        willChangeValue();
        mRulerValue.setCurrentValue(mDefaultValue);
        didChangeValue(mDefaultValue);
    }
    //endregion

    //region Delegate Handler
    @Override
    protected void willChangeValue() {
        super.willChangeValue();

        if (mDelegate != null)
            mDelegate.willChangeValue(this);
    }

    @Override
    protected void isChangingValue(float val) {
        super.isChangingValue(val);

        // Converts the ruler value back to frame units: with factor 100, a ruler value of 75
        // stores 0.75.
        setChangedValue(val/mConvertFactor);
        if (mDelegate != null)
            mDelegate.changingValue(this, curActionFrame());
    }

    @Override
    protected void didChangeValue(float val) {
        super.didChangeValue(val);

        setChangedValue(val/mConvertFactor);
        if (mDelegate != null)
            mDelegate.changedValue(this, curActionFrame());
    }
    //endregion

    //region Public Methods
    public void setUXConfig(String formatString, float minValue, float maxValue, float defaultVal, float unitVal, float convertFactor) {
        // Arguments are in frame units and stored in ruler units: min 0, max 1, default 1 and unit
        // 0.01 with factor 100 give a range of 0 to 100, a default of 100 and a step of 1.
        mFormatString = formatString;
        mConvertFactor = convertFactor;
        mMinValue = minValue * mConvertFactor;
        mMaxValue = maxValue * mConvertFactor;
        mDefaultValue = defaultVal * mConvertFactor;
        mUnitValue = unitVal * mConvertFactor;
    }

    @Override
    public void updateToTime(CMTime tmTime) {
        // Returns before touching the ruler once the view has been destroyed.
        if (this.isViewDestroyed()) {
            return;
        }

        super.updateToTime(tmTime);
        // Moves the ruler to the scaled value of the frame at the player's current time.
        mRulerValue.setCurrentValue(curValue());
    }

    @Override
    public void updateState() {
        super.updateState();
    }
    //endregion

    //region Local Methods
    protected void setChangedValue(float changedVal) {
        // In MODE_OVERLAY_ALPHA the deco must yield an ActionFrameOverlay, or the cast throws
        // ClassCastException.
        ActionFrame curActionFrame = curActionFrame();
        switch (mMode) {
            case MODE_OVERLAY_ALPHA:
                ActionFrameOverlay oActionFrame = (ActionFrameOverlay)curActionFrame;
                oActionFrame.mTransform.mAlpha = changedVal;
                break;
            default:
                curActionFrame.mValue = changedVal;
                break;
        }

        // The edited frame goes back to the deco so the change is kept for this time.
        mDecoData.setActionFrame(curActionFrame);
    }

    @Override
    protected float curValue() {
        // Inverse of setChangedValue: reads the same field and multiplies by mConvertFactor, e.g.
        // an mValue of 0.3 with factor 100 gives 30.
        float result = 0;
        ActionFrame curActionFrame = curActionFrame();
        switch (mMode) {
            case MODE_OVERLAY_ALPHA:
                result = mConvertFactor * ((ActionFrameOverlay)curActionFrame).mTransform.mAlpha;
                break;
            default:
                result = mConvertFactor * curActionFrame.mValue;
                break;
        }
        return result;
    }

    protected ActionFrame curActionFrame() {
      // Each call asks the deco for a frame at the player's current time, so every read and write
      // works on the frame under the playhead.
      return mDecoData.genActionFrameProper(mPlayer.getCurrentTime());
    }

    private int getCurrentItem() {
        // Returns -1 when no item selector was given, otherwise the selector's current index.
        int ret = -1;
        if (mItemSelector != null)
            ret = mItemSelector.getCurrentItemIndex();
        return ret;
    }
    //endregion
}
