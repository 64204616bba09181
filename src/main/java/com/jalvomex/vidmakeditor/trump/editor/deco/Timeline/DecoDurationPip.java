/*
 * Timeline strip for picture-in-picture decorations: it differs from the base only in its layout
 * and a type check in configure that logs values outside the three picture-in-picture types.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.jalvomex.vidmakeditor.trump.R;
import com.syletia.vimomodule.deco.DecoData;

public class DecoDurationPip extends DecoDurationBase {

    //---------------------------------------------------------------------------------------------
    //region Constructor

    public DecoDurationPip(Context context) {
        super(context);
    }
    public DecoDurationPip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DecoDurationPip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public DecoDurationPip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }
    @Override
    protected int getLayoutResourceId () {
        // The layout is expected to provide the ids the base binding looks up.
        return R.layout.deco_duration_pip;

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

        // Only logs; the listed types fall through with nothing further, and any other type is
        // logged while configuration still completes.
        String type = mDecoData.type();
        switch (type)
        {
            case "pip_image":
                break;
            case "pip_gif":
                break;
            case "pip_video":
                break;
            default:
                Log.d("choi", "DecoDurationPip - wrong type - " + mDecoData.type());
                break;
        }
    }

    @Override
    public void updateInfo() {
        // Adds nothing to the base, so no info text is shown for this type.
        super.updateInfo();
    }

    //endregion
    //---------------------------------------------------------------------------------------------
}
