/*
 * A colour swatch cell inflated from ui_view_color_cell, whose three child views are filled in by
 * UIColorCell_ViewBinding. setColor keeps the given ColorInfo and paints the swatch only for ARGB
 * colours, so any other colour leaves the previous background in place. The text label can be
 * shown, hidden or set on its own.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.utils.ColorInfo;

public class UIColorCell extends DRFrameLayout {

    private ColorInfo mColorInfo;

    /**
     * These bound views are null until the binding runs and again after unbind, so setColor,
     * showText and setText need a live binding.
     */
    @BindView(R.id.view_color)
    protected View mViewColor;

    @BindView(R.id.view_image)
    protected ImageView mViewImage;

    @BindView(R.id.tv_desc)
    protected TextView mTvDesc;

    public UIColorCell(Context context) {
        super(context);
    }

    public UIColorCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIColorCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIColorCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ui_view_color_cell;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }

    @Override
    protected void getUIReferences() {

    }

    @Override
    protected void addEvent() {

    }

    /**
     * colorInfo must be non-null, since isARGB is called on it; it is stored by reference.
     */
    public void setColor(ColorInfo colorInfo) {
        this.mColorInfo = colorInfo;

        if (this.mColorInfo.isARGB()) {
            this.mViewColor.setBackgroundColor(this.mColorInfo.getArgb());
        }
    }

    public void showText(boolean show) {
        // GONE, unlike INVISIBLE, also frees the label's space in the layout.
        this.mTvDesc.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
        this.mTvDesc.setText(text);
    }
}
