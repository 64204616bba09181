/*
 * Binds the SWF view of DecoDurationSticker on top of the base bindings. The parent binds first,
 * then view_swf_sticker is looked up and must exist as an SWFView. unbind clears this field before
 * the parent's fields, and a second unbind throws.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.view.View;

import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;

public class DecoDurationSticker_ViewBinding extends DecoDurationBase_ViewBinding {
  private DecoDurationSticker target;

  public DecoDurationSticker_ViewBinding(DecoDurationSticker target) {
    // Uses the sticker itself as the view to search.
    this(target, target);
  }

  public DecoDurationSticker_ViewBinding(DecoDurationSticker target, View source) {
    super(target, source);

    this.target = target;

    target.mSwfView = Utils.findRequiredViewAsType(source, R.id.view_swf_sticker, "field 'mSwfView'", SWFView.class);
  }

  @Override
  public void unbind() {
    DecoDurationSticker target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwfView = null;

    super.unbind();
  }
}
