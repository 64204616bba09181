/*
 * Connects the section header's lock icon and title text to the holder's fields when it is
 * created, and nulls both fields on unbind.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoTextAddController$SectionViewHolder_ViewBinding implements Unbinder {
    private DecoTextAddController.SectionViewHolder target;

    @UiThread
    public DecoTextAddController$SectionViewHolder_ViewBinding(DecoTextAddController.SectionViewHolder target, View source) {
        this.target = target;

        target.mIvLock = Utils.findRequiredView(source, R.id.iv_lock, "field 'mIvLock'");
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_section_title, "field 'mTvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        DecoTextAddController.SectionViewHolder target = this.target;
        // The target is cleared before the fields, so a second unbind call throws instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvLock = null;
        target.mTvTitle = null;
    }
}
