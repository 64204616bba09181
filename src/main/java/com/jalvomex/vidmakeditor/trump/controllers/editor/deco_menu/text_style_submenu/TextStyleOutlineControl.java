/*
 * A text outline panel with a colour list and a width ruler. Picking a colour, moving the ruler
 * and tapping the add-colour button are all forwarded to the Delegate when one is set. Ruler
 * values are divided by 15 before they reach the delegate, and setOutlineWidth maps a fraction
 * back onto the ruler. The colour list draws its entries from ColorHistoryManager.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.text_style_submenu;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.manager.ColorHistoryManager;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.jalvomex.vidmakeditor.trump.utils.ui.UIColorItemListView;
import com.syletia.vimomodule.utils.ColorInfo;

public class TextStyleOutlineControl extends DRFrameLayout {
  @BindView(R.id.view_color_list)
  protected UIColorItemListView mColorItemList;

  @BindView(R.id.ruler_radius)
  protected RulerView mRulerRadius;

  private Delegate mDelegate;

  public TextStyleOutlineControl(Context context) {
    super(context);
  }

  public TextStyleOutlineControl(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextStyleOutlineControl(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TextStyleOutlineControl(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected boolean hasLayoutResource() { return true; }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.text_style_control_outline;
  }

  @Override
  protected void getUIReferences() {

  }

  // ---------------------------------------------------------------------------------------------
  // region Method

  @Override
  protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);

    // Black is the list's default colour.
    mColorItemList.setDefaultColor(ColorInfo.Companion.BLACK());

    // The range's upper bound of 15 matches the divisor used in the ruler callbacks below.
    mRulerRadius.setValueRange(0, 15.0f, 0, 0.5f);

    // Loads the colour list once at start-up.
    update();
  }

  @Override
  protected void addEvent() {
    // The data source queries ColorHistoryManager each time the list asks for colours.
    mColorItemList.setDataSource(listView -> ColorHistoryManager.INSTANCE.getColorList());
    mColorItemList.setDelegate((view, color) -> {
      if (mDelegate != null) {
        // Passes the delegate the result of color.copy() instead of the list's own ColorInfo
        // object.
        mDelegate.onOutlineColorChanged(this, color.copy());
      }
    });

    mRulerRadius.setDelegate(new RulerView.Delegate() {
      @Override
      public void Ruler_willChangeValue(RulerView view, float value) {
      }

      @Override
      public void Ruler_isChangingValue(RulerView view, float value) {
        if (mDelegate != null) {
          // Sends the width as a fraction: a ruler value of 7.5 is sent as 0.5, and 15 as 1.0.
          mDelegate.onOutlineWidthChanging(TextStyleOutlineControl.this, value / 15.0f);
        }
      }

      @Override
      public void Ruler_didChangeValue(RulerView view, float value) {
        if (mDelegate != null) {
          // Uses the same scaling as while dragging, reported once when the ruler settles.
          mDelegate.onOutlineWidthChanged(TextStyleOutlineControl.this, value / 15.0f);
        }
      }
    });
  }

  @OnClick(R.id.btn_add_color)
  protected void onBtnAddColor() {
    // Only notifies the delegate; nothing in this class opens a picker.
    if(mDelegate != null)
      mDelegate.onUseExtendedColorPicker(this);
  }

  // endregion
  // ---------------------------------------------------------------------------------------------

  // ---------------------------------------------------------------------------------------------
  // region Setter / Getter

  public void setDelegate(Delegate delegate) {
    mDelegate = delegate;
  }

  /**
   * Inverse of the normalization, rounded to the ruler's 0.5 step. For example, 0.4 becomes 6 and
   * 0.5 becomes 7.5.
   */
  public void setOutlineWidth(float value) {
    mRulerRadius.setCurrentValue(Math.round(value * 30.0f) / 2.0f);
  }

  /**
   * Makes the colour list re-read its data, for example after the colour history has changed.
   */
  public void update () {
    mColorItemList.update();
  }

  // endregion
  // ---------------------------------------------------------------------------------------------

  // ---------------------------------------------------------------------------------------------
  // region Delegate

  public interface Delegate {
    void onOutlineWidthChanging(TextStyleOutlineControl control, float radius);
    void onOutlineWidthChanged(TextStyleOutlineControl control, float radius);
    void onOutlineColorChanged(TextStyleOutlineControl control, ColorInfo color);
    void onUseExtendedColorPicker(TextStyleOutlineControl control);
  }

  // endregion
  // ---------------------------------------------------------------------------------------------
}
