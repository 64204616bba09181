/*
 * Base for frame-layout widgets that build their own content during construction. Every
 * constructor calls init. init inflates the subclass's layout into this view when
 * hasLayoutResource returns true, binds annotated fields with ButterKnife, and then calls
 * getUIReferences and addEvent, so those hooks can already use the bound views. Three flags
 * (destroyed, touch enabled, active) together decide allowsInteraction.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

abstract public class DRFrameLayout extends FrameLayout {

    /**
     * Set by destroy; nothing here clears it again.
     */
    protected boolean mDestroy = false;
    protected boolean mActive = true;
    protected boolean mTouchEnabled = true;

    public DRFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public DRFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DRFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public DRFrameLayout(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        init(context, attrs);
    }

    /**
     * This runs from the constructor, so a subclass override runs before the subclass's own field
     * initializers. Values those initializers assign are applied afterwards and overwrite anything
     * set in init.
     */
    protected void init(Context context, AttributeSet attrs) {
        /* UI Init */
        if (hasLayoutResource()) {
            LayoutInflater.from(context).inflate(getLayoutResourceId(), this);
        }
        // Binding must follow inflation so that the bound ids exist in the view tree.
        ButterKnife.bind(this, this);

        getUIReferences();
        addEvent();
    }

    protected abstract boolean hasLayoutResource();
    protected abstract int getLayoutResourceId();

    protected abstract void getUIReferences();
    protected abstract void addEvent();

    public void destroy() {
        mDestroy = true;
    }

    public boolean allowsInteraction() {
        // True only when the view is not destroyed, touch is enabled and it is active.
        return ((mDestroy == false) && (mTouchEnabled == true) && (mActive == true));
    }

    public void setTouchEnable(boolean touchEnable) {
        this.mTouchEnabled = touchEnable;
    }
    public void setActive(boolean active) {
        this.mActive = active;
    }
}
