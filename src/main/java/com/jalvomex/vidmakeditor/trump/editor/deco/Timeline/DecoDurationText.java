/*
 * Timeline row view for text-like decorations that shows the decoration's display name in a bound
 * TextView. configure accepts the label, text and caption types and only logs any other type, so
 * it never fails on type. updateInfo writes the display name of the inherited mDecoData into
 * mTvName, so it needs both the data and the binding in place.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.syletia.vimomodule.deco.DecoData;

public class DecoDurationText extends DecoDurationBase {

    /**
     * Set by DecoDurationText_ViewBinding from the tv_name id and set to null on unbind, so
     * updateInfo must run only while the view is bound.
     */
    @BindView(R.id.tv_name) protected TextView mTvName;

    public DecoDurationText(Context context) {
        super(context);
    }

    public DecoDurationText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoDurationText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DecoDurationText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //--------------------------------------------------------------------------------------------
    //<!-- region 001 [super method override] -->
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

    }

    @Override
    public void configure(DecoData decoData, int minDurationMs, int maxDurationMs) {
        super.configure(decoData, minDurationMs, maxDurationMs);

        // The three accepted types need no extra setup. Anything else is logged under the "dev"
        // tag and configuration still finishes.
        switch (mDecoData.type()){
            case "label":
            case "text":
            case "caption":{

                break;
            }
            default:{
                Log.d("dev","DecoDurationText - wrong type - "+mDecoData.type());
                break;
            }
        }

    }
    //<!-- endregion -->
    //--------------------------------------------------------------------------------------------

    @Override
    public void updateInfo(){
        super.updateInfo();

        // Reads the name again on every call, so a renamed decoration shows its new name the next
        // time updateInfo runs.
        mTvName.setText(mDecoData.getDisplayName());

    }

    @Override
    protected int getLayoutResourceId() {
        // This layout must contain a TextView with id tv_name, which the binding requires.
        return R.layout.deco_duration_text;
    }

    @Override protected boolean hasLayoutResource() {
        return true;
    }
}
