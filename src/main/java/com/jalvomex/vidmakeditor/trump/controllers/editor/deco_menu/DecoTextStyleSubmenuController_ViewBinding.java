/*
 * Binds DecoTextStyleSubmenuController to its layout. The constructor fills the controller's
 * containers, color list, outline control, size ruler, disable overlay and buttons from the source
 * view, and attaches debounced click listeners to twelve buttons. Five style buttons share
 * onBtnMenu and pass the clicked view, so the controller can tell which one was pressed; every
 * other button calls its own method. unbind nulls each bound controller field, then removes and
 * drops each listener, and it throws if the bindings were already cleared.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.text_style_submenu.TextStyleOutlineControl;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.UIColorItemListView;

public class DecoTextStyleSubmenuController_ViewBinding implements Unbinder {
  private DecoTextStyleSubmenuController target;

  /**
   * These twelve references keep the clicked views so unbind can remove their listeners. Some
   * mirror controller fields; cancel, add color and reset font size exist only here.
   */
  private View btn_text_cancel_all;
  private View btn_toggle_menu;
  private View btn_text_color;
  private View btn_text_bg_color;
  private View btn_text_outline;
  private View btn_text_shadows;
  private View btn_text_size_ratio;
  private View btn_lock;
  private View btn_done;
  private View btn_cancel;
  private View btn_add_color;
  private View btn_reset_font_size;

  public DecoTextStyleSubmenuController_ViewBinding(final DecoTextStyleSubmenuController target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted field name if the id is absent or the view has
    // another class. Layout edits must keep every id and type listed here.
    target.mViewTopSpace = Utils.findRequiredViewAsType(source, R.id.view_top_space, "field 'mViewTopSpace'", ViewGroup.class);
    target.mLinearTextSelection = Utils.findRequiredViewAsType(source, R.id.container_text_selection, "field 'mLinearTextSelection'", LinearLayout.class);
    target.mBtnPurchaseTextStyle = Utils.findRequiredViewAsType(source, R.id.btn_purchase_text_style, "field 'mBtnPurchaseTextStyle'", ImageButton.class);
    // A single lookup feeds both mBtnCancelAll and its click handler, and castView checks that the
    // view is an ImageButton.
    view = Utils.findRequiredView(source, R.id.btn_text_cancel_all, "field 'mBtnCancelAll' and method 'onBtnCancelAllText'");
    target.mBtnCancelAll = Utils.castView(view, R.id.btn_text_cancel_all, "field 'mBtnCancelAll'", ImageButton.class);
    btn_text_cancel_all = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancelAllText();
      }
    });
    target.mContainerColorPicker = Utils.findRequiredViewAsType(source, R.id.container_color_picker, "field 'mContainerColorPicker'", ViewGroup.class);
    target.mColorItemList = Utils.findRequiredViewAsType(source, R.id.view_color_list, "field 'mColorItemList'", UIColorItemListView.class);
    target.mOutlineControl = Utils.findRequiredViewAsType(source, R.id.view_outline_control, "field 'mOutlineControl'", TextStyleOutlineControl.class);
    target.mContainerShadowMenu = Utils.findRequiredViewAsType(source, R.id.view_shadow_control, "field 'mContainerShadowMenu'", ViewGroup.class);
    target.mContainerSizeRatio = Utils.findRequiredViewAsType(source, R.id.container_font_size_ratio, "field 'mContainerSizeRatio'", ViewGroup.class);
    target.mRulerSizeRatio = Utils.findRequiredViewAsType(source, R.id.ruler_size_ratio, "field 'mRulerSizeRatio'", RulerView.class);
    // mViewDisable is bound as a plain View, so any view class is accepted for this id.
    target.mViewDisable = Utils.findRequiredView(source, R.id.view_disable, "field 'mViewDisable'");
    target.mContainerToggleMenu = Utils.findRequiredViewAsType(source, R.id.container_toggle_menu, "field 'mContainerToggleMenu'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_toggle_menu, "field 'mBtnToggleMenu' and method 'onBtnToggleMenu'");
    // The layout must declare this id as a ToggleButton, or castView fails.
    target.mBtnToggleMenu = Utils.castView(view, R.id.btn_toggle_menu, "field 'mBtnToggleMenu'", ToggleButton.class);
    btn_toggle_menu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnToggleMenu();
      }
    });
    // The text color, background color, outline, shadows and size ratio buttons all call onBtnMenu
    // with the clicked view p0. The controller therefore has to tell them apart by that view, for
    // example by comparing it to mBtnTextColor.
    view = Utils.findRequiredView(source, R.id.btn_text_color, "field 'mBtnTextColor' and method 'onBtnMenu'");
    target.mBtnTextColor = Utils.castView(view, R.id.btn_text_color, "field 'mBtnTextColor'", DRImageTextButton2.class);
    btn_text_color = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_text_bg_color, "field 'mBtnTextBgColor' and method 'onBtnMenu'");
    target.mBtnTextBgColor = Utils.castView(view, R.id.btn_text_bg_color, "field 'mBtnTextBgColor'", DRImageTextButton2.class);
    btn_text_bg_color = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_text_outline, "field 'mBtnTextOutline' and method 'onBtnMenu'");
    target.mBtnTextOutline = Utils.castView(view, R.id.btn_text_outline, "field 'mBtnTextOutline'", DRImageTextButton2.class);
    btn_text_outline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_text_shadows, "field 'mBtnTextShadows' and method 'onBtnMenu'");
    target.mBtnTextShadows = Utils.castView(view, R.id.btn_text_shadows, "field 'mBtnTextShadows'", DRImageTextButton2.class);
    btn_text_shadows = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_text_size_ratio, "field 'mBtnTextSizeRatio' and method 'onBtnMenu'");
    target.mBtnTextSizeRatio = Utils.castView(view, R.id.btn_text_size_ratio, "field 'mBtnTextSizeRatio'", DRImageTextButton2.class);
    btn_text_size_ratio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lock, "field 'mBtnLock' and method 'onBtnLock'");
    // mBtnLock is assigned without a cast, so it holds whatever View class the layout declares.
    target.mBtnLock = view;
    btn_lock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnLock();
      }
    });
    // mBtnDone must be an ImageButton. Done and cancel get separate handlers, onBtnDone and
    // onBtnCancel.
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", ImageButton.class);
    btn_done = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    // Cancel, add color and reset font size have click handlers but no controller field, so the
    // controller never holds these views directly.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
    btn_cancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_color, "method 'onBtnAddColor'");
    btn_add_color = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAddColor();
      }
    });
    // Like every listener here, it calls the target captured by the constructor, not this.target.
    // Clicks keep reaching the controller until unbind removes the listener.
    view = Utils.findRequiredView(source, R.id.btn_reset_font_size, "method 'onBtnResetFontSize'");
    btn_reset_font_size = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnResetFontSize();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target and clears it first, so a second unbind throws IllegalStateException instead of
    // touching listener fields that are already null.
    DecoTextStyleSubmenuController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Controller fields are nulled before listeners are removed. After this, the controller must
    // not use any of these views until a new binding is made.
    target.mViewTopSpace = null;
    target.mLinearTextSelection = null;
    target.mBtnPurchaseTextStyle = null;
    target.mBtnCancelAll = null;
    target.mContainerColorPicker = null;
    target.mColorItemList = null;
    target.mOutlineControl = null;
    target.mContainerShadowMenu = null;
    target.mContainerSizeRatio = null;
    target.mRulerSizeRatio = null;
    target.mViewDisable = null;
    target.mContainerToggleMenu = null;
    target.mBtnToggleMenu = null;
    target.mBtnTextColor = null;
    target.mBtnTextBgColor = null;
    target.mBtnTextOutline = null;
    target.mBtnTextShadows = null;
    target.mBtnTextSizeRatio = null;
    target.mBtnLock = null;
    target.mBtnDone = null;

    // Removing each listener drops the anonymous classes that hold the controller, so these views
    // no longer keep it reachable.
    btn_text_cancel_all.setOnClickListener(null);
    btn_text_cancel_all = null;
    btn_toggle_menu.setOnClickListener(null);
    btn_toggle_menu = null;
    btn_text_color.setOnClickListener(null);
    btn_text_color = null;
    btn_text_bg_color.setOnClickListener(null);
    btn_text_bg_color = null;
    btn_text_outline.setOnClickListener(null);
    btn_text_outline = null;
    btn_text_shadows.setOnClickListener(null);
    btn_text_shadows = null;
    btn_text_size_ratio.setOnClickListener(null);
    btn_text_size_ratio = null;
    btn_lock.setOnClickListener(null);
    btn_lock = null;
    btn_done.setOnClickListener(null);
    btn_done = null;
    btn_cancel.setOnClickListener(null);
    btn_cancel = null;
    btn_add_color.setOnClickListener(null);
    btn_add_color = null;
    btn_reset_font_size.setOnClickListener(null);
    btn_reset_font_size = null;
  }
}
