/*
 * Wires UIColorPickerView to its inflated layout with ButterKnife. The constructor finds each
 * required view, casts it to the field's type and assigns it. It attaches one click listener to
 * each of the three mode buttons, all calling onBtnMode. unbind() reverses every assignment and
 * listener.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

public class UIColorPickerView_ViewBinding implements Unbinder {
  private UIColorPickerView target;

  /**
   * These button references are kept only so unbind() can detach their click listeners.
   */
  private View btnPaletteView;
  private View btnHsvView;
  private View btnRgbView;

  public UIColorPickerView_ViewBinding(UIColorPickerView target) {
    // Uses the target as its own search root, so all ids must be found inside the view's own
    // hierarchy.
    this(target, target);
  }

  public UIColorPickerView_ViewBinding(final UIColorPickerView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if the id is absent. The description string names the
    // field and method in that failure message.
    view = Utils.findRequiredView(source, R.id.btn_palette, "field 'mBtnPalette' and method 'onBtnMode'");
    target.mBtnPalette = Utils.castView(view, R.id.btn_palette, "field 'mBtnPalette'", DRImageTextButton2.class);
    btnPaletteView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run onBtnMode
    // twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes the clicked view, whose tag carries the MODES value that onBtnMode reads.
        target.onBtnMode(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hsv, "field 'mBtnHSV' and method 'onBtnMode'");
    target.mBtnHSV = Utils.castView(view, R.id.btn_hsv, "field 'mBtnHSV'", DRImageTextButton2.class);
    btnHsvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnMode(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rgb, "field 'mBtnRGB' and method 'onBtnMode'");
    target.mBtnRGB = Utils.castView(view, R.id.btn_rgb, "field 'mBtnRGB'", DRImageTextButton2.class);
    btnRgbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnMode(clicked);
      }
    });
    target.mViewCurrentColor = Utils.findRequiredView(source, R.id.view_current_color, "field 'mViewCurrentColor'");
    target.mTvColorARGB = Utils.findRequiredViewAsType(source, R.id.tv_color_argb, "field 'mTvColorARGB'", TextView.class);
    target.mTvColorHex = Utils.findRequiredViewAsType(source, R.id.tv_color_hex, "field 'mTvColorHex'", TextView.class);
    target.mPickerPalette = Utils.findRequiredViewAsType(source, R.id.ctr_palette_mode, "field 'mPickerPalette'", UIColorPickerPalette.class);
    target.mPickerHSV = Utils.findRequiredViewAsType(source, R.id.ctr_hsv_mode, "field 'mPickerHSV'", UIColorPickerHSV.class);
    target.mPickerRGB = Utils.findRequiredViewAsType(source, R.id.ctr_rgb_mode, "field 'mPickerRGB'", UIColorPickerRGB.class);
  }

  @Override
  public void unbind() {
    UIColorPickerView target = this.target;
    // A second unbind() is an error; target is cleared first, so later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnPalette = null;
    target.mBtnHSV = null;
    target.mBtnRGB = null;
    target.mViewCurrentColor = null;
    target.mTvColorARGB = null;
    target.mTvColorHex = null;
    target.mPickerPalette = null;
    target.mPickerHSV = null;
    target.mPickerRGB = null;

    // Detaching the listeners stops them from calling onBtnMode on a target whose fields are now
    // null.
    btnPaletteView.setOnClickListener(null);
    btnPaletteView = null;
    btnHsvView.setOnClickListener(null);
    btnHsvView = null;
    btnRgbView.setOnClickListener(null);
    btnRgbView = null;
  }
}
