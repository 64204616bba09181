/*
 * Connects an AudioRecordController to its layout. The constructor finds each required view in
 * source, puts the typed views into the target's fields, and gives four buttons debounced click
 * listeners that call the target's handlers. unbind undoes all of this. The clickable views are
 * kept in this object so unbind can remove their listeners after the target's fields are cleared.
 * Call unbind once per binding; a second call throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

/**
 * Binds the views and click handlers of AudioRecordController, and clears them in unbind.
 */
public class AudioRecordController_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is how a second unbind is detected.
     */
    private AudioRecordController target;

    private View recordView;
    private View resetView;
    private View doneView;
    private View cancelView;

    public AudioRecordController_ViewBinding(final AudioRecordController target, View source) {
        this.target = target;

        target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'mTvTime'", TextView.class);
        target.mLevelBar = Utils.findRequiredViewAsType(source, R.id.view_record_level, "field 'mLevelBar'", ProgressBar.class);

        // The view is found once, then cast for the field; the description string names the field
        // and method in the error raised when the id is missing from the layout.
        recordView = Utils.findRequiredView(source, R.id.btn_record, "field 'mBtnRecord' and method 'onBtnRecord'");
        target.mBtnRecord = Utils.castView(recordView, R.id.btn_record, "field 'mBtnRecord'", Button.class);
        // The debouncing listener drops a click that follows another click too closely, so a
        // double tap does not call the handler twice.
        recordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnRecord();
            }
        });
        resetView = Utils.findRequiredView(source, R.id.btn_reset, "field 'mBtnReset' and method 'onBtnReset'");
        target.mBtnReset = Utils.castView(resetView, R.id.btn_reset, "field 'mBtnReset'", Button.class);
        resetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnReset();
            }
        });
        doneView = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
        target.mBtnDone = Utils.castView(doneView, R.id.btn_done, "field 'mBtnDone'", Button.class);
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDone();
            }
        });
        // Cancel has a handler but no field, so there is no cast.
        cancelView = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnCancel();
            }
        });
    }

    @Override
    public void unbind() {
        AudioRecordController target = this.target;
        // Throws a clear error instead of failing on views that were already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTopSpace = null;
        target.mTvTime = null;
        target.mLevelBar = null;
        target.mBtnRecord = null;
        target.mBtnReset = null;
        target.mBtnDone = null;

        // The listeners reference the target, so removing them stops the views from keeping a
        // cleared controller reachable.
        recordView.setOnClickListener(null);
        recordView = null;
        resetView.setOnClickListener(null);
        resetView = null;
        doneView.setOnClickListener(null);
        doneView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
