/*
 * Connects TextStyleShadowController's @BindView fields and @OnClick methods to views found in a
 * source hierarchy, and undoes this in unbind(). Each required lookup throws if the id is missing
 * or the view has the wrong type, and the quoted field or method name goes into the error message.
 * Clicks pass through DebouncingOnClickListener, which drops quick repeat clicks. The clickable
 * views are kept in fields so that unbind() can remove their listeners.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.text_style_submenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.UIColorItemListView;

public class TextStyleShadowController_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); a null value means the bindings are already cleared.
   */
  private TextStyleShadowController target;

  /**
   * The four view fields hold the clickable views only so unbind() can detach their listeners.
   */
  private View view7f0700d9;

  private View view7f0700db;

  private View view7f0700da;

  /**
   * The add-color button has no controller field, so this is the only reference to it.
   */
  private View view7f07005e;

  public TextStyleShadowController_ViewBinding(final TextStyleShadowController target, View source) {
    this.target = target;

    View view;
    // Each lookup returns the view already cast to the declared type. This would fail if the
    // layout changed a view's class.
    target.mContainerAngleControl = Utils.findRequiredViewAsType(source, R.id.container_angle_control, "field 'mContainerAngleControl'", ViewGroup.class);
    target.mAngleControl = Utils.findRequiredViewAsType(source, R.id.view_angle_control, "field 'mAngleControl'", TextStyleAngleControl.class);
    target.mTvOffset = Utils.findRequiredViewAsType(source, R.id.tv_offset, "field 'mTvOffset'", TextView.class);
    target.mRulerRadius = Utils.findRequiredViewAsType(source, R.id.ruler_shadow_radius, "field 'mRulerRadius'", RulerView.class);
    target.mContainerColorPicker = Utils.findRequiredViewAsType(source, R.id.container_color_picker, "field 'mContainerColorPicker'", ViewGroup.class);
    target.mColorItemList = Utils.findRequiredViewAsType(source, R.id.view_color_list, "field 'mColorItemList'", UIColorItemListView.class);
    // Find and cast are done in separate steps because the same view also receives a click
    // listener below.
    view = Utils.findRequiredView(source, R.id.btn_shadow_angle, "field 'mBtnAngle' and method 'onBtnAngle'");
    target.mBtnAngle = Utils.castView(view, R.id.btn_shadow_angle, "field 'mBtnAngle'", DRImageTextButton2.class);
    view7f0700d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAngle();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_shadow_radius, "field 'mBtnRadius' and method 'onBtnRadius'");
    target.mBtnRadius = Utils.castView(view, R.id.btn_shadow_radius, "field 'mBtnRadius'", DRImageTextButton2.class);
    view7f0700db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRadius();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_shadow_color, "field 'mBtnColor' and method 'onBtnColor'");
    target.mBtnColor = Utils.castView(view, R.id.btn_shadow_color, "field 'mBtnColor'", DRImageTextButton2.class);
    view7f0700da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnColor();
      }
    });
    // This button is bound only for clicks and is not assigned to any controller field.
    view = Utils.findRequiredView(source, R.id.btn_add_color, "method 'onBtnAddColor'");
    view7f07005e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAddColor();
      }
    });
  }

  @Override
  public void unbind() {
    TextStyleShadowController target = this.target;
    // Because target is read and then cleared, a second unbind() throws instead of dereferencing
    // nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the controller's view fields are null, so controller code that uses them must
    // not run.
    target.mContainerAngleControl = null;
    target.mAngleControl = null;
    target.mTvOffset = null;
    target.mRulerRadius = null;
    target.mContainerColorPicker = null;
    target.mColorItemList = null;
    target.mBtnAngle = null;
    target.mBtnRadius = null;
    target.mBtnColor = null;

    // Removing the listeners stops the views from calling back into the controller after
    // unbinding.
    view7f0700d9.setOnClickListener(null);
    view7f0700d9 = null;
    view7f0700db.setOnClickListener(null);
    view7f0700db = null;
    view7f0700da.setOnClickListener(null);
    view7f0700da = null;
    view7f07005e.setOnClickListener(null);
    view7f07005e = null;
  }
}
