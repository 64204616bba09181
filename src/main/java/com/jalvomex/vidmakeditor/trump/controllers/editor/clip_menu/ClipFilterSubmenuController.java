/*
 * Edits the filter name and filter strength of one VisualClip, on top of a shared filter-picker
 * controller whose UI events arrive through the overridden callbacks. Every committed change goes
 * through setAndNotify, which first writes the new values into the clip's public fields and then
 * passes the previous values to the delegate. Strength drags write straight into the clip and send
 * only a "changing" event. A filter counts as locked when its asset is marked "Paid" and the
 * all-features product is not available. Done on a locked filter asks the delegate to start a
 * purchase, and cancel on a locked filter resets it.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.os.Bundle;
import android.view.View;

import com.jalvomex.vidmakeditor.trump.controllers.editor.common.FxFilterController;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.resourceManager.AssetCommonAccess;
import com.syletia.vimomodule.resourceManager.AssetFilterManager;

public class ClipFilterSubmenuController extends FxFilterController implements IClipSubmenuController {

  // MARK: - Public Interface
  public interface Delegate {
    void onClipFilter_changed(ClipFilterSubmenuController sender, float oldStrength, String oldFilterName);
    void onClipFilter_changing(ClipFilterSubmenuController sender);
    void onClipFilter_finish(ClipFilterSubmenuController sender, boolean applied);
    void onClipFilter_requestIAP(ClipFilterSubmenuController sender, String productId);
  }

  // MARK: - Properties
  protected VisualClip mVisualClip;
  private Delegate mDelegate = null;

  // MARK: - Constructor
  public ClipFilterSubmenuController(int topSpace, VisualClip targetClip, Delegate delegate) {
    super();
    mVisualClip = targetClip;
    mDelegate = delegate;
    mCurrentIndex = getFilterIndex(curFilterName());
    mTopSpace = topSpace;
  }

  /**
   * The restore path leaves the clip and the delegate null. The clip must be set through
   * setVisualClip before any handler runs, since most of them dereference it without a check.
   */
  public ClipFilterSubmenuController(Bundle args) {
    super(args);
  }

  @Override
  protected void onViewBound(View view) {
    super.onViewBound(view);
    // Unlike the shared base layout, the clip variant always shows both the strength ruler and the
    // reset button.
    mRulerStrength.setVisibility(View.VISIBLE);
    mBtnReset.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onAttach(View view) {
    super.onAttach(view);
  }

  @Override
  protected void onDestroyView(View view) {
    super.onDestroyView(view);
  }

  @Override
  protected void onDestroy() {
    mVisualClip = null;
    mDelegate = null;
    super.onDestroy();
  }

  // MARK: - Optional Override Methods
  @Override
  public boolean handleBack() {
    // When the base does not consume back, back behaves like cancel, so this method always reports
    // back as handled.
    if (super.handleBack()) return true;
    onBtnCancel();
    return true;
  }

  // MARK: - FxFilterController Override Methods
  @Override
  protected void onBtnDoneOrLock() {
    super.onBtnDoneOrLock();

    if (mDelegate != null) {
      // The purchase request is sent before finish(true), so the delegate gets both calls and the
      // edit still counts as applied even when the filter is locked.
      if (isLocked()) {
        mDelegate.onClipFilter_requestIAP(this, "com.jalvomex.vidmakeditor.trump.allfeatures");
      }
      mDelegate.onClipFilter_finish(this, true);
    }
  }

  @Override
  protected void onBtnCancel() {
    super.onBtnCancel();

    // Cancelling while a paid filter is locked runs reset, which fires a changed notification
    // before the finish(false) call.
    if (isLocked()) {
      onBtnReset();
    }

    if (mDelegate != null) {
      mDelegate.onClipFilter_finish(this, false);
    }
  }

  @Override
  protected void onBtnReset() {
    super.onBtnReset();

    // Reset sets the clip's filter name to the empty string and its strength to 1.0, and reports
    // the prior name and strength as the old values.
    setAndNotify(mVisualClip.mFilterName, mVisualClip.mFilterStrength, "", 1.0f);
  }

  @Override
  protected void onStrengthChanging(float strength) {
    super.onStrengthChanging(strength);

    // During a drag only the clip field changes; the old value for the delegate comes later from
    // onStrengthChanged.
    mVisualClip.mFilterStrength = strength;

    if (mDelegate != null) {
      mDelegate.onClipFilter_changing(this);
    }
  }

  @Override
  protected void onStrengthChanged(float oldStrength, float newStrength) {
    super.onStrengthChanged(oldStrength, newStrength);

    // The clip already holds the dragged value, so the old strength comes from the base class
    // argument. For example, a drag from 1.0 to 0.4 leaves 0.4 in the clip and reports 1.0 as the
    // old strength.
    setAndNotify(mVisualClip.mFilterName, oldStrength, mVisualClip.mFilterName, newStrength);
  }

  @Override
  protected void onFilterChanged(String newFilterName, String oldFilterName) {
    super.onFilterChanged(newFilterName, oldFilterName);

    // The old name is read from the clip before setAndNotify overwrites it, and the current
    // strength is kept unchanged.
    setAndNotify(mVisualClip.mFilterName, mVisualClip.mFilterStrength, newFilterName, mVisualClip.mFilterStrength);
  }

  // MARK: - IClipSubmenuController Override Methods
  @Override
  public void setVisualClip(VisualClip mClip) {
    mVisualClip = mClip;
  }

  @Override
  public VisualClip getVisualClip() {
    return mVisualClip;
  }

  // MARK: - Private Methods
  private void setAndNotify(String oldFilterName, float oldStrength, String newFilterName, float newStrength) {
    // The clip is written before the delegate is called, so the delegate sees the new state on the
    // clip and the previous state in the arguments.
    mVisualClip.mFilterName = newFilterName;
    mVisualClip.mFilterStrength = newStrength;

    if (mDelegate != null) {
      mDelegate.onClipFilter_changed(this, oldStrength, oldFilterName);
    }
  }

  @Override
  protected boolean isLocked() {
    // A name the filter manager does not recognize is never treated as locked, so the asset lookup
    // below only runs for known filters.
    if (AssetFilterManager.shared().checkFilterName(mVisualClip.mFilterName) == false) return false;
    return AssetCommonAccess.getSupportType(AssetFilterManager.shared().assetInfoForName(mVisualClip.mFilterName)).equals("Paid") && !IAPProduct.shared().isProductAvailable("com.jalvomex.vidmakeditor.trump.allfeatures");
  }

  @Override
  protected String curFilterName() {
    return mVisualClip.mFilterName;
  }

  @Override
  protected float curStrength() {
    return mVisualClip.mFilterStrength;
  }
}
