/*
 * Shows a color picker screen and relays the user's color choices to a ColorDelegate. The
 * five-argument constructor stores copy() results of the default and current colors and falls back
 * to white, then to the default color, so both are non-null. onViewBound chooses which buttons are
 * visible from the mode and pushes both colors into the picker view. It then installs a picker
 * delegate that keeps mCurColor in step and forwards copies while dragging and on release. Done
 * reports mCurColor, while cancel and the back key report cancel. The picker delegate is detached
 * when the view is destroyed, and the remaining fields are nulled on destroy.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.color_picker.IColorPicker;
import com.jalvomex.vidmakeditor.trump.utils.color_picker.IColorPickerDelegate;
import com.jalvomex.vidmakeditor.trump.utils.color_picker.UIColorPickerView;
import com.syletia.vimomodule.utils.ColorInfo;

public class ColorPickerController extends TAControllerBase {

    public interface ColorDelegate {
        void onColorChanging(ColorPickerController controller, ColorInfo color);

        void onColorChanged(ColorPickerController controller, ColorInfo color);

        void onDone(ColorPickerController controller, ColorInfo color);

        void onCancel(ColorPickerController controller);
    }

    public static final int MODE_DONE = 0;
    public static final int MODE_CANCEL_DONE = 1;

    /////////////////////////////////////////////////
    // IBOutlet Views
    /////////////////////////////////////////////////
    @BindView(R.id.view_color_picker)
    protected UIColorPickerView mColorPicker;
    @BindView(R.id.btn_done)
    protected View mBtnDone;
    @BindView(R.id.container_cancel_done)
    protected ViewGroup mContainerCancelDone;

    //////////////////////////////////////////////////
    // IVars
    //////////////////////////////////////////////////
    private int mMode;
    /**
     * May be null; each callback below checks it before calling, so a picker with no delegate
     * still tracks mCurColor silently.
     */
    private ColorDelegate mDelegate = null;
    private ColorInfo mDefColor = null;
    private ColorInfo mCurColor = null;
    /**
     * The Bundle constructor leaves this at true, mMode at 0 (the MODE_DONE layout) and both
     * colors null.
     */
    private boolean mOpacityEnabled = true;

    public ColorPickerController(int mode,
                                 ColorInfo defColor,
                                 ColorInfo curColor,
                                 boolean opacityEnabled,
                                 ColorDelegate delegate) {
        super();
        mMode = mode;
        // If defColor is null, white becomes the default; if curColor is null, the current color
        // starts as a copy of that default.
        mDefColor = defColor != null ? defColor.copy() : ColorInfo.Companion.WHITE();
        mCurColor = curColor != null ? curColor.copy() : mDefColor.copy();
        mOpacityEnabled = opacityEnabled;
        mDelegate = delegate;
    }

    public ColorPickerController(Bundle args) {
        super(args);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);

        // Any mode other than the two constants leaves both button groups with the visibility set
        // in the layout.
        switch (mMode) {
            case MODE_DONE:
                mContainerCancelDone.setVisibility(View.GONE);
                mBtnDone.setVisibility(View.VISIBLE);
                break;
            case MODE_CANCEL_DONE: {
                mContainerCancelDone.setVisibility(View.VISIBLE);
                mBtnDone.setVisibility(View.GONE);
                break;
            }
        }

        // The initial colors are pushed before addEvent installs the picker delegate, so that
        // delegate is not yet attached during this first setColor.
        updateColor();
        addEvent();
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // Detaching the picker delegate first stops the anonymous delegate, which captures this
        // controller, from updating mCurColor or calling mDelegate once the view is gone.
        mColorPicker.setDelegate(null);
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;
        mDefColor = null;
        mCurColor = null;
        super.onDestroy();
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_common_color_picker;
    }

    /////////////////////////////////////////////////
    // Local Methods
    /////////////////////////////////////////////////

    private void addEvent() {
        mColorPicker.enableOpacity(mOpacityEnabled);

        ColorPickerController me = this;
        mColorPicker.setDelegate(new IColorPickerDelegate() {
            @Override
            public void onColorChanging(@NonNull IColorPicker colorPicker, @NonNull ColorInfo newColor) {
                // mCurColor is refreshed on every intermediate change as well as on the final one,
                // so pressing done mid-drag still reports the latest color. The delegate gets a
                // separate copy() result rather than mCurColor itself.
                mCurColor = newColor.copy();
                if (mDelegate != null) {
                    mDelegate.onColorChanging(me, mCurColor.copy());
                }
            }

            @Override
            public void onColorChanged(@NonNull IColorPicker colorPicker, @NonNull ColorInfo newColor) {
                mCurColor = newColor.copy();
                if (mDelegate != null) {
                    mDelegate.onColorChanged(me, mCurColor.copy());
                }
            }
        });
    }

    /////////////////////////////////////////////////
    // Event Callbacks
    /////////////////////////////////////////////////

    @Override
    public boolean handleBack() {
        // Unless the base class consumes the back key, it is treated as a cancel, and this method
        // returns true in both cases.
        if (super.handleBack()) {
            return true;
        }

        onBtnCancel();

        return true;
    }

    /**
     * btn_done is the button used in MODE_DONE, and btn_done2 sits in the cancel/done container
     * used in MODE_CANCEL_DONE; both end here.
     */
    @OnClick({
            R.id.btn_done,
            R.id.btn_done2
    })
    protected void onBtnDone() {
        if (mDelegate != null) {
            // Unlike the change callbacks, this passes mCurColor itself and not a copy() result.
            mDelegate.onDone(this, mCurColor);
        }
    }

    @OnClick(R.id.btn_cancel2)
    protected void onBtnCancel() {
        if (mDelegate != null) {
            mDelegate.onCancel(this);
        }
    }

    /////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////

    public void enableOpacity(boolean enable) {
        // mColorPicker is assigned only by view binding, so this may only be called while the view
        // is bound.
        mColorPicker.enableOpacity(enable);
    }

    /////////////////////////////////////////////////
    // Local Methods
    /////////////////////////////////////////////////

    private void updateColor() {
        // The default color is set before the current color.
        mColorPicker.setDefaultColor(mDefColor);
        mColorPicker.setColor(mCurColor);
    }
}
