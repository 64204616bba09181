/*
 * Binds the name TextView of DecoDurationText after the base bindings. tv_name must exist in the
 * source view as a TextView. unbind clears the field and then the parent's fields, and a second
 * call throws.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoDurationText_ViewBinding extends DecoDurationBase_ViewBinding {
  private DecoDurationText target;

  public DecoDurationText_ViewBinding(DecoDurationText target) {
    // The text view itself serves as the source view to search.
    this(target, target);
  }

  public DecoDurationText_ViewBinding(DecoDurationText target, View source) {
    super(target, source);

    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
  }

  @Override
  public void unbind() {
    DecoDurationText target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;

    super.unbind();
  }
}
