/*
 * Connects DecoAniSubmenuController to its layout through Butter Knife. The constructor finds each
 * required view by id, stores the buttons and the top space view in the controller's fields, and
 * attaches a debouncing click listener that calls the matching handler. The clickable views are
 * kept in fields so unbind can detach their listeners. unbind nulls the controller fields and
 * removes every listener, and it can run only once, because a second call throws
 * IllegalStateException.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

public class DecoAniSubmenuController_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private DecoAniSubmenuController target;

  /**
   * Each view field keeps one clicked view so unbind can remove its listener without looking it up
   * again.
   */
  private View view2131165328;

  private View view2131165329;

  private View view2131165394;

  private View view2131165393;

  private View view2131165317;

  public DecoAniSubmenuController_ViewBinding(final DecoAniSubmenuController target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the view is missing from
    // source.
    target.mViewTopSpace = Utils.findRequiredViewAsType(source, R.id.view_top_space, "field 'mViewTopSpace'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_fade_in, "field 'mBtnFadeIn' and method 'onBtnFadeIn'");
    target.mBtnFadeIn = Utils.castView(view, R.id.btn_fade_in, "field 'mBtnFadeIn'", DRImageTextButton2.class);
    view2131165328 = view;
    // The debouncing listener drops repeat clicks that come in right after one it has just
    // handled, then calls the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the DRImageTextButton2 the handler expects.
        target.onBtnFadeIn(Utils.castParam(p0, "doClick", 0, "onBtnFadeIn", 0, DRImageTextButton2.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fade_out, "field 'mBtnFadeOut' and method 'onBtnFadeOut'");
    target.mBtnFadeOut = Utils.castView(view, R.id.btn_fade_out, "field 'mBtnFadeOut'", DRImageTextButton2.class);
    view2131165329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFadeOut(Utils.castParam(p0, "doClick", 0, "onBtnFadeOut", 0, DRImageTextButton2.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scale_up, "field 'mBtnScaleUp' and method 'onBtnScaleUp'");
    target.mBtnScaleUp = Utils.castView(view, R.id.btn_scale_up, "field 'mBtnScaleUp'", DRImageTextButton2.class);
    view2131165394 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnScaleUp(Utils.castParam(p0, "doClick", 0, "onBtnScaleUp", 0, DRImageTextButton2.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scale_down, "field 'mBtnScaleDown' and method 'onBtnScaleDown'");
    target.mBtnScaleDown = Utils.castView(view, R.id.btn_scale_down, "field 'mBtnScaleDown'", DRImageTextButton2.class);
    view2131165393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnScaleDown(Utils.castParam(p0, "doClick", 0, "onBtnScaleDown", 0, DRImageTextButton2.class));
      }
    });
    // The done button only gets a click handler; the controller has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onBtnDone'");
    view2131165317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
  }

  @Override
  public void unbind() {
    DecoAniSubmenuController target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Controller fields are nulled so it holds no views after unbinding.
    target.mViewTopSpace = null;
    target.mBtnFadeIn = null;
    target.mBtnFadeOut = null;
    target.mBtnScaleUp = null;
    target.mBtnScaleDown = null;

    // Each stored view loses its listener before its reference is dropped.
    view2131165328.setOnClickListener(null);
    view2131165328 = null;
    view2131165329.setOnClickListener(null);
    view2131165329 = null;
    view2131165394.setOnClickListener(null);
    view2131165394 = null;
    view2131165393.setOnClickListener(null);
    view2131165393 = null;
    view2131165317.setOnClickListener(null);
    view2131165317 = null;
  }
}
