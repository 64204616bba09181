/*
 * Connects ClipAudioSubmenuController's layout to its fields and click handlers, and undoes this
 * once. The constructor looks up each view by id and stores it on the target. The mute and fade
 * buttons and Done get debouncing listeners that call the target's handlers; Done gets a listener
 * but no field. The four clickable views are kept here so unbind can remove their listeners after
 * clearing the target's fields.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

/**
 * Binds the views and click handlers of ClipAudioSubmenuController, and clears them in unbind.
 */
public class ClipAudioSubmenuController_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private ClipAudioSubmenuController target;

    private View doneView;
    private View muteView;
    private View fadeInView;
    private View fadeOutView;

    public ClipAudioSubmenuController_ViewBinding(final ClipAudioSubmenuController target, View source) {
        this.target = target;

        // findRequiredView throws when the id is missing from the layout, so a layout without one
        // of these views fails at bind time.
        target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");
        // Also checks that the view is a RulerView before assigning it.
        target.mRulerVolume = Utils.findRequiredViewAsType(source, R.id.ruler_volume, "field 'mRulerVolume'", RulerView.class);

        muteView = Utils.findRequiredView(source, R.id.btn_mute, "field 'mBtnMute' and method 'onBtnMute'");
        // castView checks the type; the same view object is kept in muteView for unbind.
        target.mBtnMute = Utils.castView(muteView, R.id.btn_mute, "field 'mBtnMute'", DRImageTextButton2.class);
        // DebouncingOnClickListener drops a click that comes right after another, so a fast double
        // tap does not toggle mute twice.
        muteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnMute();
            }
        });
        fadeInView = Utils.findRequiredView(source, R.id.btn_fade_in, "field 'mBtnFadeIn' and method 'onBtnFadeIn'");
        target.mBtnFadeIn = Utils.castView(fadeInView, R.id.btn_fade_in, "field 'mBtnFadeIn'", DRImageTextButton2.class);
        fadeInView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnFadeIn();
            }
        });
        fadeOutView = Utils.findRequiredView(source, R.id.btn_fade_out, "field 'mBtnFadeOut' and method 'onBtnFadeOut'");
        target.mBtnFadeOut = Utils.castView(fadeOutView, R.id.btn_fade_out, "field 'mBtnFadeOut'", DRImageTextButton2.class);
        fadeOutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnFadeOut();
            }
        });
        // Done has no field on the target; only its handler is bound.
        doneView = Utils.findRequiredView(source, R.id.btn_done, "method 'onBtnDone'");
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDone();
            }
        });
    }

    @Override
    public void unbind() {
        ClipAudioSubmenuController target = this.target;
        // A second unbind throws rather than running on cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTopSpace = null;
        target.mRulerVolume = null;
        target.mBtnMute = null;
        target.mBtnFadeIn = null;
        target.mBtnFadeOut = null;

        // Removing the listeners stops clicks from reaching a controller whose fields are now
        // null.
        doneView.setOnClickListener(null);
        doneView = null;
        muteView.setOnClickListener(null);
        muteView = null;
        fadeInView.setOnClickListener(null);
        fadeInView = null;
        fadeOutView.setOnClickListener(null);
        fadeOutView = null;
    }
}
