/*
 * Drives a single ruler for one numeric property of a decoration, converting between the
 * delegate's units and the ruler's units with a factor. setUXConfig has to run before the view is
 * bound, because onViewBound copies the scaled range, format and title into the ruler inside one
 * beginUpdate/commitUpdate pair. updateState asks the delegate for the current value. Drags and
 * resets send will/changing/changed notifications back, divided by the factor. An optional
 * ItemSelectionProvider calls update whenever another item is selected. Done and an unconsumed
 * back press both end with onFinish.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.os.Bundle;
import android.view.View;

import com.jalvomex.vidmakeditor.trump.controllers.editor.common.SingleRulerController;
import com.jalvomex.vidmakeditor.trump.editor.common.item_selection.ItemSelectionProvider;

public class DecoSingleValueController extends SingleRulerController {
    public interface Delegate {
        public float getCurrentValue(DecoSingleValueController controller);
        public void willChangeValue(DecoSingleValueController controller);
        public void changingValue(DecoSingleValueController controller, float value);
        public void changedValue(DecoSingleValueController controller, float value);
        public void onFinish(DecoSingleValueController controller); //반드시 마지막에 호출할 것
    }

    private String mTitle;
    private String mFormatString;
    private float mMinValue;
    private float mMaxValue;
    private float mDefaultValue;
    private float mUnitValue;

    /**
     * Multiplier from delegate units to ruler units. With factor 100, a delegate value of 0.5
     * shows as 50, and a ruler value of 75 is reported back as 0.75.
     */
    private float mConvertFactor;

    private Delegate mDelegate = null;
    private ItemSelectionProvider mItemSelector = null;

    public DecoSingleValueController(int topSpace, String title, ItemSelectionProvider selector, Delegate delegate) {
        super();

        mTopSpace = topSpace;
        mTitle = title;
        mItemSelector = selector;
        mDelegate = delegate;
    }

    public DecoSingleValueController(Bundle args) {
        super(args);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // The selector is hooked up only while a view exists. Any item selection calls update so
        // the ruler can refresh for the newly selected item.
        if(mItemSelector != null) {
            mItemSelector.setDelegate(new ItemSelectionProvider.Delegate() {
                @Override
                public void onSelectItem(ItemSelectionProvider provider, int factor) {
                    update();
                }
            });
        }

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

        //여기서 delegate를 해제하지 않음.
    }

    @Override
    protected void onDestroyView(View view) {
        // The selector's delegate is cleared together with the view, mirroring where onViewBound
        // set it. mDelegate is kept until onDestroy.
        if(mItemSelector != null) {
            mItemSelector.setDelegate(null);
        }

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;
        mItemSelector = null;

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        if(super.handleBack())
            return true;

        // If the base class does not consume back, back acts as Done, so the delegate still gets
        // onFinish. Back is then reported as handled.
        onBtnDone();
        return true;
    }

    //action
    @Override
    protected void onBtnDone() {
        super.onBtnDone();

        if(mDelegate != null) {
            mDelegate.onFinish(this);
        }
    }
    @Override
    protected void onBtnReset() {
        super.onBtnReset();

        // Reset goes through the same will/changed pair as a drag. mDefaultValue is already
        // scaled, so the delegate receives def exactly as it was passed to setUXConfig.
        willChangeValue();
        mRulerValue.setCurrentValue(mDefaultValue);
        didChangeValue(mDefaultValue);
    }

    @Override
    protected void willChangeValue() {
        super.willChangeValue();

        if(mDelegate != null) {
            mDelegate.willChangeValue(this);
        }
    }
    @Override
    protected void isChangingValue(float newValue) {
        super.isChangingValue(newValue);

        if(mDelegate != null) {
            mDelegate.changingValue(this, newValue / mConvertFactor);
        }
    }
    @Override
    protected void didChangeValue(float newValue) {
        super.didChangeValue(newValue);

        if(mDelegate != null) {
            mDelegate.changedValue(this, newValue / mConvertFactor);
        }
    }

    //data
    public void setUXConfig(String format, float min, float max, float def, float unit, float convertFactor) {
        // Stores the range pre-multiplied by convertFactor. For example, min 0, max 1, def 0.5 and
        // unit 0.01 with factor 100 give a ruler range of 0 to 100, a default of 50 and a step of
        // 1.
        mFormatString = format;
        mConvertFactor = convertFactor;
        mMinValue = min * convertFactor;
        mMaxValue = max * convertFactor;
        mDefaultValue = def * convertFactor;
        mUnitValue = unit * convertFactor;
    }

    @Override
    public void updateState() {
        // Returns before the base refresh and before mRulerValue is touched when no view exists.
        if(isViewDestroyed())
            return;

        super.updateState();

        if(mDelegate != null) {
            mRulerValue.setCurrentValue(mDelegate.getCurrentValue(this) * mConvertFactor);
        }
    }

    private int getCurrentItem() {
        if(mItemSelector != null) {
            return mItemSelector.getCurrentItemIndex();
        }

        return -1;
    }
}
