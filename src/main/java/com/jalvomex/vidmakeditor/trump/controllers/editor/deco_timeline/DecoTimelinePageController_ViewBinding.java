/*
 * Binds the controller's layer container and three layer views by resource id when it is
 * constructed, writing them straight into its fields. unbind clears those fields and its own
 * target, so a second call throws IllegalStateException.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoTimelinePageController_ViewBinding implements Unbinder {
    private DecoTimelinePageController target;

    public DecoTimelinePageController_ViewBinding(DecoTimelinePageController target, View source) {
        this.target = target;

        // Each lookup fails if the id is missing or the view has another type; the quoted field
        // name appears in that error message.
        target.mLayerContainer = Utils.findRequiredViewAsType(source, R.id.container_layer, "field 'mLayerContainer'", LinearLayout.class);
        target.mLayer1 = Utils.findRequiredViewAsType(source, R.id.view_layer1, "field 'mLayer1'", DecoLayer2.class);
        target.mLayer2 = Utils.findRequiredViewAsType(source, R.id.view_layer2, "field 'mLayer2'", DecoLayer2.class);
        target.mLayer3 = Utils.findRequiredViewAsType(source, R.id.view_layer3, "field 'mLayer3'", DecoLayer2.class);
    }

    @Override
    public void unbind() {
        DecoTimelinePageController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what makes a repeated unbind hit the exception
        // above.
        this.target = null;

        target.mLayerContainer = null;
        target.mLayer1 = null;
        target.mLayer2 = null;
        target.mLayer3 = null;
    }
}
