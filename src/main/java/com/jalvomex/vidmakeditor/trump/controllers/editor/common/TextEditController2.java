/*
 * Hosts an EditText whose contents come from the delegate for the current text index, and reports
 * every edit back to it, with optional left, center and right alignment buttons. The constructor
 * takes over the add-on selector, so picking another item swaps the index and reloads the text.
 * onViewBound then hooks up the text watcher, places the add-on view and the panel, and loads the
 * text. The keyboard height provider pushes heights into onKeyboardHeightChanged, which moves the
 * panel. mIgnoreTextChange keeps text set by code from being reported as a user edit.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.editor.common.item_selection.ItemSelectionProvider;
import com.siebeprojects.samples.keyboardheight.KeyboardHeightObserver;
import com.siebeprojects.samples.keyboardheight.KeyboardHeightProvider;

/**
 * The text editing panel: a dimmed screen with a multi-line field that sits on the soft keyboard
 * (or bottomMargin above the bottom while no keyboard is up). Every change is reported as it is
 * typed; Done or back reports onFinish, and the delegate closes this controller. With an add-on
 * selector (a caption's name and body) the text index is the selector's index.
 */
public class TextEditController2 extends ControllerBase implements KeyboardHeightObserver {
    /**
     * Texts are addressed by index. changedText receives the same start, before and count as
     * TextWatcher.onTextChanged, plus the whole new text.
     */
    public interface Delegate {
        String TextEditView_getText(TextEditController2 controller, int textIndex);
        Layout.Alignment TextEditView_getHAlignment(TextEditController2 controller, int textIndex);
        boolean TextEditView_useHAlignment(TextEditController2 controller, int textIndex);
        void TextEditView_changedText(TextEditController2 controller, int textIndex, int start, int before, int count, String text);
        void TextEditView_changedHAlignment(TextEditController2 controller, int textIndex, Layout.Alignment alignment);
        void TextEditView_onFinish(TextEditController2 controller);
    }

    /**
     * Optional. When it is null, the text index stays 0.
     */
    private ItemSelectionProvider mAddOnSelector;
    private int mBottomMargin;
    private KeyboardHeightProvider mKeyboardHeightProvider;
    private Delegate mDelegate;

    /**
     * Any negative index from the selector is read as 0, so the index is never below 0.
     */
    private int mTextIndex = 0;
    private int mKeyboardHeight = 0;
    /**
     * True only while reloadText sets the field's text.
     */
    private boolean mIgnoreTextChange = false;
    /**
     * Stored until a view exists; onViewBound attaches it if it came earlier.
     */
    private View mAddOnView;

    // UI Objects (TextEditController2_ViewBinding)
    ViewGroup mContainerPanel;
    ViewGroup mContainerAddOn;
    ViewGroup mContainerAlign;
    EditText mEtText;
    View mBtnAlignLeft;
    View mBtnAlignCenter;
    View mBtnAlignRight;

    /**
     * The selector's delegate is replaced here. From then on, each selection sets the index and
     * calls reloadText, which returns early while no view is bound.
     */
    public TextEditController2(ItemSelectionProvider addOnSelector, int bottomMargin, KeyboardHeightProvider keyboardHeightProvider, Delegate delegate) {
        mAddOnSelector = addOnSelector;
        mBottomMargin = bottomMargin;
        mKeyboardHeightProvider = keyboardHeightProvider;
        mDelegate = delegate;
        if (mAddOnSelector != null) {
            mTextIndex = Math.max(0, mAddOnSelector.getCurrentItemIndex());
            mAddOnSelector.setDelegate((provider, itemIndex) -> {
                mTextIndex = Math.max(0, itemIndex);
                reloadText();
            });
        }
    }

    /**
     * This constructor leaves the selector, delegate and provider null, so nothing is reported and
     * the panel's bottom margin is 0.
     */
    public TextEditController2(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_text_edit2;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // Registers this controller so keyboard heights arrive through onKeyboardHeightChanged.
        if (mKeyboardHeightProvider != null) {
            mKeyboardHeightProvider.setKeyboardHeightObserver(this);
        }
        mEtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skipped while reloadText is setting text. Otherwise each load would be echoed
                // back to the delegate as an edit.
                if (!mIgnoreTextChange && mDelegate != null) {
                    mDelegate.TextEditView_changedText(TextEditController2.this, mTextIndex, start, before, count, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        // setAddOnView called before binding only stored the view. It is attached here.
        if (mAddOnView != null) {
            attachAddOnView();
        }
        // Places the panel before any keyboard height arrives: at bottomMargin, unless a height
        // was already reported.
        updatePanelPosition();
        reloadText();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        mEtText.requestFocus();
        // The keyboard request is posted after focus is taken. The null check covers the view
        // being unbound before the runnable runs.
        mEtText.post(() -> {
            if (mEtText != null) {
                inputMethodManager().showSoftInput(mEtText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    protected void onDestroyView(View view) {
        // The add-on view is removed only if it is still in this container, so a view moved
        // elsewhere in the meantime is left where it is.
        if (mAddOnView != null && mAddOnView.getParent() == mContainerAddOn) {
            mContainerAddOn.removeView(mAddOnView);
        }
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;
        mKeyboardHeightProvider = null;
        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        onBtnDone();
        return true;
    }

    /** A view shown above the field, e.g. the caption's name/body selector. */
    public void setAddOnView(View view) {
        // Attached now if the view is bound; otherwise onViewBound attaches it.
        mAddOnView = view;
        if (mContainerAddOn != null) {
            attachAddOnView();
        }
    }

    /** Hides the soft keyboard and stops following its height; the caller then closes this controller. */
    public void willFinish() {
        // Detaching the observer stops later keyboard heights from moving a panel that is closing.
        if (mKeyboardHeightProvider != null) {
            mKeyboardHeightProvider.setKeyboardHeightObserver(null);
        }
        if (mEtText != null) {
            mEtText.clearFocus();
            inputMethodManager().hideSoftInputFromWindow(mEtText.getWindowToken(), 0);
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // The height is stored even without a view, so the next updatePanelPosition uses it.
        mKeyboardHeight = height;
        if (mContainerPanel != null) {
            updatePanelPosition();
        }
    }

    // ======================================
    // UI
    // ======================================
    private void attachAddOnView() {
        // The view must leave its old parent first, because addView throws for a view that already
        // has a parent.
        if (mAddOnView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAddOnView.getParent()).removeView(mAddOnView);
        }
        mContainerAddOn.addView(mAddOnView);
        mContainerAddOn.setVisibility(View.VISIBLE);
    }

    private void updatePanelPosition() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContainerPanel.getLayoutParams();
        // A keyboard height replaces bottomMargin rather than adding to it. With a 800 px keyboard
        // the margin is 800; with the keyboard closed (height 0) it is bottomMargin.
        params.bottomMargin = mKeyboardHeight > 0 ? mKeyboardHeight : mBottomMargin;
        mContainerPanel.setLayoutParams(params);
    }

    private void reloadText() {
        // The selector can call this before binding or after the delegate is cleared; in both
        // cases nothing happens.
        if (mEtText == null || mDelegate == null) {
            return;
        }
        String text = mDelegate.TextEditView_getText(this, mTextIndex);
        mIgnoreTextChange = true;
        // A null text is shown as empty, and the cursor is then put at the end.
        mEtText.setText(text != null ? text : "");
        mEtText.setSelection(mEtText.getText().length());
        // The watcher runs inside setText, so resetting the flag right after covers exactly the
        // programmatic change.
        mIgnoreTextChange = false;

        boolean useAlignment = mDelegate.TextEditView_useHAlignment(this, mTextIndex);
        mContainerAlign.setVisibility(useAlignment ? View.VISIBLE : View.GONE);
        // When alignment is unused, the field is centered and the delegate is not asked for an
        // alignment.
        showAlignment(useAlignment ? mDelegate.TextEditView_getHAlignment(this, mTextIndex) : Layout.Alignment.ALIGN_CENTER);
    }

    private void showAlignment(Layout.Alignment alignment) {
        int gravity = Gravity.CENTER_HORIZONTAL;
        // ALIGN_NORMAL maps to left, ALIGN_OPPOSITE to right, and anything else to center. At most
        // one button shows as selected.
        if (alignment == Layout.Alignment.ALIGN_NORMAL) gravity = Gravity.LEFT;
        else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) gravity = Gravity.RIGHT;
        mEtText.setGravity(gravity | Gravity.CENTER_VERTICAL);
        mBtnAlignLeft.setSelected(alignment == Layout.Alignment.ALIGN_NORMAL);
        mBtnAlignCenter.setSelected(alignment == Layout.Alignment.ALIGN_CENTER);
        mBtnAlignRight.setSelected(alignment == Layout.Alignment.ALIGN_OPPOSITE);
    }

    private void changeAlignment(Layout.Alignment alignment) {
        // The field is updated first, then the delegate is told. The current alignment is not
        // compared, so tapping the selected button reports it again.
        showAlignment(alignment);
        if (mDelegate != null) {
            mDelegate.TextEditView_changedHAlignment(this, mTextIndex, alignment);
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // ======================================
    // UI Events
    // ======================================
    void onBtnDone() {
        // onFinish is reported only when lockInteraction() returns true. Closing is left to the
        // delegate.
        if (mDelegate != null && lockInteraction()) {
            mDelegate.TextEditView_onFinish(this);
        }
    }

    void onBtnAlignLeft() { changeAlignment(Layout.Alignment.ALIGN_NORMAL); }

    void onBtnAlignCenter() { changeAlignment(Layout.Alignment.ALIGN_CENTER); }

    void onBtnAlignRight() { changeAlignment(Layout.Alignment.ALIGN_OPPOSITE); }
}
