/*
 * Binds a TransSWFItemViewHolder to its inflated item view. The constructor looks up the SWF view,
 * the focus frame and the button by id, and stores the first two in the holder's fields. It also
 * routes button clicks to onBtnClickItem through a debouncing listener. unbind reverses all of
 * this once, clearing the holder fields and the click listener.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;

public final class TransitionSWFSubmenuController$TransSWFItemViewHolder_ViewBinding implements Unbinder {
    private TransitionSWFSubmenuController.TransSWFItemViewHolder target;
    private View view7f070108;

    public TransitionSWFSubmenuController$TransSWFItemViewHolder_ViewBinding(
            final TransitionSWFSubmenuController.TransSWFItemViewHolder target, View view) {
        this.target = target;
        target.mSwfView = Utils.findRequiredViewAsType(view, R.id.swf_view, "field 'mSwfView'", SWFView.class);
        target.mFocusView = Utils.findRequiredViewAsType(view, R.id.focus_view, "field 'mFocusView'", FrameLayout.class);
        view7f070108 = Utils.findRequiredView(view, R.id.button, "method 'onBtnClickItem'");
        // ButterKnife's DebouncingOnClickListener ignores repeat taps that arrive before it
        // re-enables itself, then calls the holder's handler from doClick.
        view7f070108.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClickItem();
            }
        });
    }

    @Override
    public void unbind() {
        TransitionSWFSubmenuController.TransSWFItemViewHolder target = this.target;
        // A second unbind call lands here, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mSwfView = null;
        target.mFocusView = null;
        view7f070108.setOnClickListener(null);
        view7f070108 = null;
    }
}
