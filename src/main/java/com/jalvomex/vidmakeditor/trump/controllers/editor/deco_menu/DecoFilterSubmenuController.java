/*
 * Filter picker for a deco, built on FxFilterController with the strength ruler hidden and the
 * strength fixed at 1. The constructor stores the filter data and the delegate and sets the
 * starting index from the deco's filter name. Filter changes and resets are reported through
 * changeFilter. Done, cancel and back all end in onFinish. A deco counts as locked when its data
 * is not available, and cancelling while locked first resets the filter to none.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.os.Bundle;
import android.view.View;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.editor.common.FxFilterController;
import com.syletia.vimomodule.deco.filter.FxFilterData;

public class DecoFilterSubmenuController extends FxFilterController {
    public interface Delegate {
        void changeFilter(DecoFilterSubmenuController ctrl, String oldName, String newName);
        void onFinish(DecoFilterSubmenuController ctrl);
    }

    private Delegate mDelegate = null;
    private FxFilterData mDecoData = null;

    public DecoFilterSubmenuController(int top_space, FxFilterData deco_data, Delegate listener) {
        mTopSpace = top_space;
        mDecoData = deco_data;
        mDelegate = listener;

        // deco_data must not be null; the base getFilterIndex maps the stored name to a list
        // position.
        mCurrentIndex = getFilterIndex(mDecoData.getFilterName());
    }


    /**
     * This path sets neither the deco data nor the delegate; every delegate call checks for null
     * first.
     */
    public DecoFilterSubmenuController(Bundle args) {
        super(args);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // The ruler is hidden because curStrength always reports 1.
        mRulerStrength.setVisibility( View.GONE );
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDecoData = null;
        mDelegate = null;

        super.onDestroy();
    }

    //==============================================================================================
    // region - Event Handler(BACK, DONE)

    @Override
    public boolean handleBack() {
        // Back acts as cancel and is always consumed.
        if( super.handleBack() )
            return true;

        onBtnCancel();
        return true;
    }

    @Override
    protected void onBtnDoneOrLock() {
        super.onBtnDoneOrLock();

        if( mDelegate != null )
            mDelegate.onFinish(this);
    }

    // endregion
    //==============================================================================================

    //==============================================================================================
    // region - Event Handler(CANCEL, RESET, CHANGES)


    @Override
    protected void onBtnCancel() {
        // A locked filter is not kept: the reset reports a change to none before the finish call.
        if( isLocked() )
            onBtnReset();

        if( mDelegate != null )
            mDelegate.onFinish(this);
    }


    @Override
    protected void onBtnReset() {
        super.onBtnReset();

        if( mDelegate != null )
            mDelegate.changeFilter(this, "", getResources().getString(R.string.common_none) );
    }

    @Override
    protected void onStrengthChanging(float str) {
        super.onStrengthChanging(str);
    }

    @Override
    protected void onStrengthChanged(float old_str, float new_str) {
        super.onStrengthChanged(old_str, new_str);
    }

    @Override
    protected void onFilterChanged(String old_name, String new_name) {
        super.onFilterChanged(old_name, new_name);

        if( mDelegate != null )
            mDelegate.changeFilter(this, old_name, new_name);
    }

    // endregion
    //==============================================================================================

    @Override
    protected boolean isLocked() {
        // Locked means the deco data reports itself unavailable.
        return !mDecoData.isAvailable();
    }

    @Override
    protected String curFilterName() {
        return mDecoData.getFilterName();
    }

    @Override
    protected float curStrength() {
        return 1f;
    }
}
