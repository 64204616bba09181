/*
 * Connects a clip background submenu controller to its inflated layout. The constructor looks up
 * each required view by id, stores most of them in the controller's fields, and attaches click
 * listeners that forward taps to the matching controller handler methods. It also keeps its own
 * reference to every clicked view, so that unbind can later clear the controller's fields and
 * detach each listener. Unbind works once: a second call throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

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
import com.jalvomex.vidmakeditor.trump.utils.ui.UIColorItemListView;

/**
 * Holds the controller and the clickable views between construction and unbind, so that the
 * teardown can reach exactly the views it wired.
 */
public final class ClipBGSubmenuController_ViewBinding implements Unbinder {
  /**
   * Cleared on the first unbind and checked at the start of the next one, which makes unbind
   * single-use.
   */
  private ClipBGSubmenuController target;

  /**
   * The click-listener views are kept here because some of them, such as lock, cancel, blur reset
   * and show more, have no field on the controller, yet their listeners must still be removed.
   */
  private View colorBtnView;

  private View gradientBtnView;

  private View patternBtnView;

  private View blurBtnView;

  private View applyAllBtnView;

  private View doneBtnView;

  private View lockBtnView;

  private View cancelBtnView;

  private View blurResetBtnView;

  private View showMoreBtnView;

  /**
   * Each findRequiredView lookup throws if the id is missing from the source hierarchy, so a
   * layout without any of these views fails here and not at the first click; the quoted
   * description ends up in that error message.
   */
  public ClipBGSubmenuController_ViewBinding(final ClipBGSubmenuController target, View source) {
    this.target = target;

    target.viewTopSpace = Utils.findRequiredViewAsType(source, R.id.view_top_space, "field 'viewTopSpace'", ViewGroup.class);
    target.containerBlurMenu = Utils.findRequiredViewAsType(source, R.id.container_blur, "field 'containerBlurMenu'", ViewGroup.class);
    target.rulerBlurStrength = Utils.findRequiredViewAsType(source, R.id.ruler_blur_strength, "field 'rulerBlurStrength'", RulerView.class);
    target.containerItemListMenu = Utils.findRequiredViewAsType(source, R.id.container_color_list, "field 'containerItemListMenu'", ViewGroup.class);
    target.viewColorItemList = Utils.findRequiredViewAsType(source, R.id.view_color_item_list, "field 'viewColorItemList'", UIColorItemListView.class);
    View view;
    // One lookup serves both the field cast and the listener, so the description names the field
    // and the method.
    view = Utils.findRequiredView(source, R.id.btn_color, "field 'btnColor' and method 'onBtnColor'");
    target.btnColor = Utils.castView(view, R.id.btn_color, "field 'btnColor'", DRImageTextButton2.class);
    colorBtnView = view;
    // The anonymous listener captures the final target parameter, so it keeps the controller
    // reachable until unbind removes the listener; the debouncing base class only forwards to
    // doClick when the click is not treated as a repeat.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnColor();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gradient, "field 'btnGradient' and method 'onBtnGradient'");
    target.btnGradient = Utils.castView(view, R.id.btn_gradient, "field 'btnGradient'", DRImageTextButton2.class);
    gradientBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnGradient();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pattern, "field 'btnPattern' and method 'onBtnPattern'");
    target.btnPattern = Utils.castView(view, R.id.btn_pattern, "field 'btnPattern'", DRImageTextButton2.class);
    patternBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPattern();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_blur, "field 'btnBlur' and method 'onBtnBlur'");
    target.btnBlur = Utils.castView(view, R.id.btn_blur, "field 'btnBlur'", DRImageTextButton2.class);
    blurBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBlur();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_apply_all, "field 'btnApplyAll' and method 'onBtnApplyAll'");
    // Apply-all is cast to ViewGroup and not to a button, so the layout element with this id must
    // be a ViewGroup or the cast fails at bind time.
    target.btnApplyAll = Utils.castView(view, R.id.btn_apply_all, "field 'btnApplyAll'", ViewGroup.class);
    applyAllBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnApplyAll();
      }
    });
    // The lock container gets only a field and no click handler; the lock tap is handled by the
    // separate btn_lock view below.
    target.lockContainer = Utils.findRequiredViewAsType(source, R.id.container_lock_menu, "field 'lockContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onBtnDone'");
    target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", Button.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    // From here on, views are bound only for their click method, with no controller field, so the
    // controller must implement these handlers but never holds the views.
    view = Utils.findRequiredView(source, R.id.btn_lock, "method 'onBtnLock'");
    lockBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_blur_reset, "method 'onBtnBlurReset'");
    blurResetBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBlurReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_show_more, "method 'onBtnShowMore'");
    showMoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnShowMore();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local because the field is cleared before the controller fields
    // are nulled.
    ClipBGSubmenuController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the controller fields means controller code running after unbind sees null views, so
    // it must not touch them then.
    target.viewTopSpace = null;
    target.containerBlurMenu = null;
    target.rulerBlurStrength = null;
    target.containerItemListMenu = null;
    target.viewColorItemList = null;
    target.btnColor = null;
    target.btnGradient = null;
    target.btnPattern = null;
    target.btnBlur = null;
    target.btnApplyAll = null;
    target.lockContainer = null;
    target.btnDone = null;

    // Removing each listener breaks the view-to-controller reference that the anonymous classes
    // hold, and nulling the saved view drops this binding's own reference.
    colorBtnView.setOnClickListener(null);
    colorBtnView = null;
    gradientBtnView.setOnClickListener(null);
    gradientBtnView = null;
    patternBtnView.setOnClickListener(null);
    patternBtnView = null;
    blurBtnView.setOnClickListener(null);
    blurBtnView = null;
    applyAllBtnView.setOnClickListener(null);
    applyAllBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    lockBtnView.setOnClickListener(null);
    lockBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    blurResetBtnView.setOnClickListener(null);
    blurResetBtnView = null;
    showMoreBtnView.setOnClickListener(null);
    showMoreBtnView = null;
  }
}
