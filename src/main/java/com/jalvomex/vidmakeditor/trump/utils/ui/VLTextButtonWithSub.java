/*
 * Shows a clickable two-line button whose main value can be changed and whose sub-label is read
 * once from the layout attributes. getLayoutResourceId names ui_text_button_with_sub,
 * getUIReferences finds both text views in it, and setFocus recolours them.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvomex.vidmakeditor.trump.R;

/**
 * A button with a value text over a fixed sub-label (the attribute vlSubText). The focused button
 * shows its value in the focus colour.
 */
public class VLTextButtonWithSub extends DRFrameLayout {
    // Set from init(), which runs inside the super constructor: no field initialisers here.
    private TextView mTvMain;
    private TextView mTvSub;

    public VLTextButtonWithSub(Context context) {
        super(context);
    }

    public VLTextButtonWithSub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VLTextButtonWithSub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // A button built in code has no attributes, so its sub-label keeps whatever the layout
        // gives it.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VLTextButtonWithSub);
            mTvSub.setText(ta.getString(R.styleable.VLTextButtonWithSub_vlSubText));
            // A TypedArray has to be recycled once its values are read.
            ta.recycle();
        }
        setClickable(true);
        // Starts in the unfocused colours.
        setFocus(false);
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ui_text_button_with_sub;
    }

    @Override
    protected void getUIReferences() {
        mTvMain = findViewById(R.id.tv_main_text);
        mTvSub = findViewById(R.id.tv_sub_text);
    }

    @Override
    protected void addEvent() {
    }

    public void setMainText(String text) {
        mTvMain.setText(text);
    }

    public void setFocus(boolean focus) {
        int color = getResources().getColor(focus ? R.color.shell_focus : R.color.shell_text);
        mTvMain.setTextColor(color);
        // When unfocused, the sub-label is dimmer than the main text. When focused, both lines
        // share the focus colour.
        mTvSub.setTextColor(focus ? color : getResources().getColor(R.color.shell_text_dim));
    }
}
