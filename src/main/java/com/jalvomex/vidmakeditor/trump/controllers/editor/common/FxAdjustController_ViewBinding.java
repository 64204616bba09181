/*
 * Connects FxAdjustController's layout to its fields and click handlers, and undoes this once. The
 * ten adjust options are looked up in the order of OPTION_IDS. Each gets its own listener calling
 * onBtnAdjustOption with the pressed view and is stored on the target by position. Done, Reset,
 * Cancel and Lock call their own handlers, and Cancel and Lock have no field. All fourteen
 * clickable views are gathered into clickViews so unbind can clear their listeners after nulling
 * the target's fields.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLTextButtonWithSub;

/**
 * Binds the views and click handlers of FxAdjustController. ButterKnife walks up the class chain,
 * so DecoAdjustSubmenuController and ClipAdjustSubmenuController use this binding too.
 */
public class FxAdjustController_ViewBinding implements Unbinder {
    /**
     * Order matters: options[i] is the view for OPTION_IDS[i], and the field assignments below
     * read them by index.
     */
    private static final int[] OPTION_IDS = {
            R.id.btn_apply_ratio, R.id.btn_brightness, R.id.btn_contrast, R.id.btn_saturation, R.id.btn_hue,
            R.id.btn_highlight, R.id.btn_shadows, R.id.btn_vibrance, R.id.btn_temperature, R.id.btn_tint
    };

    /**
     * Null after unbind, which makes a second unbind throw.
     */
    private FxAdjustController target;

    /** Every view with a click listener, so unbind can remove them. */
    private View[] clickViews;

    public FxAdjustController_ViewBinding(final FxAdjustController target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type.
        target.mViewTopSpace = Utils.findRequiredViewAsType(source, R.id.view_top_space, "field 'mViewTopSpace'", ViewGroup.class);
        target.mLockContainer = Utils.findRequiredViewAsType(source, R.id.container_lock_menu, "field 'mLockContainer'", FrameLayout.class);
        target.mRulerAdjust = Utils.findRequiredViewAsType(source, R.id.ruler_adjust_option, "field 'mRulerAdjust'", RulerView.class);

        View done = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
        target.mBtnDone = Utils.castView(done, R.id.btn_done, "field 'mBtnDone'", Button.class);
        View reset = Utils.findRequiredView(source, R.id.btn_reset, "field 'mBtnReset' and method 'onBtnReset'");
        target.mBtnReset = Utils.castView(reset, R.id.btn_reset, "field 'mBtnReset'", DRImageTextButton2.class);
        // Cancel and Lock are looked up only to attach listeners, not stored as fields.
        View cancel = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
        View lock = Utils.findRequiredView(source, R.id.btn_lock, "method 'onBtnLock'");

        VLTextButtonWithSub[] options = new VLTextButtonWithSub[OPTION_IDS.length];
        for (int i = 0; i < OPTION_IDS.length; i++) {
            options[i] = Utils.findRequiredViewAsType(source, OPTION_IDS[i], "field and method 'onBtnAdjustOption'", VLTextButtonWithSub.class);
            // Each option forwards the pressed view, so onBtnAdjustOption can tell which option it
            // was.
            options[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onBtnAdjustOption(p0);
                }
            });
        }
        // For example, OPTION_IDS[4] is btn_hue, so options[4] goes to mBtnHue.
        target.mBtnApplyRatio = options[0];
        target.mBtnBrightness = options[1];
        target.mBtnContrast = options[2];
        target.mBtnSaturation = options[3];
        target.mBtnHue = options[4];
        target.mBtnHighlight = options[5];
        target.mBtnShadows = options[6];
        target.mBtnVibrance = options[7];
        target.mBtnTemperature = options[8];
        target.mBtnTint = options[9];

        done.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDone();
            }
        });
        reset.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnReset();
            }
        });
        cancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnCancel();
            }
        });
        lock.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnLock();
            }
        });

        // Length 10 + 4 = 14: the options fill slots 0 to 9, then Done goes at 10, Reset at 11,
        // Cancel at 12 and Lock at 13.
        clickViews = new View[OPTION_IDS.length + 4];
        System.arraycopy(options, 0, clickViews, 0, options.length);
        clickViews[OPTION_IDS.length] = done;
        clickViews[OPTION_IDS.length + 1] = reset;
        clickViews[OPTION_IDS.length + 2] = cancel;
        clickViews[OPTION_IDS.length + 3] = lock;
    }

    @Override
    public void unbind() {
        FxAdjustController target = this.target;
        // A second unbind throws rather than running on cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTopSpace = null;
        target.mBtnDone = null;
        target.mBtnReset = null;
        target.mLockContainer = null;
        target.mBtnApplyRatio = null;
        target.mBtnBrightness = null;
        target.mBtnContrast = null;
        target.mBtnSaturation = null;
        target.mBtnHue = null;
        target.mBtnHighlight = null;
        target.mBtnShadows = null;
        target.mBtnVibrance = null;
        target.mBtnTemperature = null;
        target.mBtnTint = null;
        target.mRulerAdjust = null;

        // Removes all fourteen listeners so no click reaches the controller once its fields are
        // null.
        for (View v : clickViews) {
            v.setOnClickListener(null);
        }
        clickViews = null;
    }
}
