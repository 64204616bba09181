/*
 * Timeline strip for filter-type decorations: it swaps in its own layout, with a name label, on
 * top of the base strip. configure logs any type outside the three filter types, and updateInfo
 * writes the decoration's display name into the label.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.syletia.vimomodule.deco.DecoData;

public class DecoDurationFilter extends DecoDurationBase {

    //---------------------------------------------------------------------------------------------
    //region Variables

    @BindView(R.id.tv_name) protected TextView mTvName;
    //endregion
    //---------------------------------------------------------------------------------------------
    //region Constructor

    public DecoDurationFilter (Context context) {
        super(context);
    }
    public DecoDurationFilter (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DecoDurationFilter (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public DecoDurationFilter (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }
    @Override
    protected int getLayoutResourceId () {
        // This layout must still hold the base ids as well as tv_name, since the bindings look all
        // of them up.
        return R.layout.deco_duration_filter;

    }
    @Override
    protected boolean hasLayoutResource () {
        return true;
    }
    //endregion
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    //region Set
    @Override
    public void configure(DecoData decoData, int normalColor, int editColor) {
        super.configure(decoData, normalColor, editColor);

        // The type is checked only for logging; the three listed types do nothing further, while
        // any other type is logged and the strip is still configured.
        String type = mDecoData.type();
        switch (type)
        {
            case "filter_adjust":
                break;
            case "filter_fx":
                break;
            case "fx_mosaic":
                break;
            default:
                Log.d("choi", "DecoDurationFilter - wrong type - " + mDecoData.type());
                break;
        }
    }

    @Override
    public void updateInfo() {
        super.updateInfo();
        // Runs from updateState, so the name refreshes on every update and reload; mDecoData must
        // be set by then.
        mTvName.setText(mDecoData.getDisplayName());
    }

    //endregion
    //---------------------------------------------------------------------------------------------
}
