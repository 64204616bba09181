/*
 * Extends the base binding with the filter strip's name label, binding it after the base views and
 * clearing it before them.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoDurationFilter_ViewBinding extends DecoDurationBase_ViewBinding {
  private DecoDurationFilter target;

  public DecoDurationFilter_ViewBinding(DecoDurationFilter target) {
    this(target, target);
  }

  public DecoDurationFilter_ViewBinding(DecoDurationFilter target, View source) {
    // The base views are bound first from the same source.
    super(target, source);

    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
  }

  @Override
  public void unbind() {
    DecoDurationFilter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;

    // Clears the label first, then lets the base clear its own fields.
    super.unbind();
  }
}
