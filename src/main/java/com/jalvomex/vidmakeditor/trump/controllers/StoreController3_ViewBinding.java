/*
 * Connects StoreController3's view fields to views in its inflated layout by id, and routes clicks
 * on four buttons to the controller's handler methods through debounced listeners. The constructor
 * does all lookups and wiring on the UI thread. The clickable views are kept in private fields so
 * unbind can remove their listeners, clear the controller's fields and drop the target. Unbind may
 * run only once.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;

public final class StoreController3_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null means the bindings have been cleared.
   */
  private StoreController3 target;

  /**
   * Kept only so unbind can detach the listener; back and restore have no target field, so these
   * are their only references.
   */
  private View btnPurchaseAllView;

  private View btnRemoveAdsView;

  private View btnBackView;

  private View btnRestoreView;

  @UiThread
  public StoreController3_ViewBinding(final StoreController3 target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws, with the quoted description in the message.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.fl_main_container, "field 'rootView'", FrameLayout.class);
    target.rvStoreItems = Utils.findRequiredViewAsType(source, R.id.rv_store_items, "field 'rvStoreItems'", RecyclerView.class);
    View view;
    // The description names both the field and the method because this one view feeds both.
    view = Utils.findRequiredView(source, R.id.btn_purchase_all, "field 'btnPurchaseAll' and method 'onBtnPurchaseAll'");
    target.btnPurchaseAll = Utils.castView(view, R.id.btn_purchase_all, "field 'btnPurchaseAll'", FrameLayout.class);
    btnPurchaseAllView = view;
    // A debouncing listener ignores a click that comes right after another, so a quick double tap
    // calls the purchase handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPurchaseAll();
      }
    });
    target.ivPurchaseAllBackground = Utils.findRequiredViewAsType(source, R.id.iv_purchase_all_background, "field 'ivPurchaseAllBackground'", ImageView.class);
    target.tvPurchaseAllPrice = Utils.findRequiredViewAsType(source, R.id.tv_purchase_all_price, "field 'tvPurchaseAllPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_remove_ads, "field 'btnRemoveAds' and method 'onBtnRemoveAds'");
    target.btnRemoveAds = Utils.castView(view, R.id.btn_remove_ads, "field 'btnRemoveAds'", Button.class);
    btnRemoveAdsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRemoveAds();
      }
    });
    target.viewWaiting = Utils.findRequiredViewAsType(source, R.id.view_group_waiting, "field 'viewWaiting'", ViewGroup.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.view_indicator, "field 'indicator'", SWFView.class);
    // Back and restore are bound only to handler methods, not to fields.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBtnBack'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_restore, "method 'onBtnRestore'");
    btnRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRestore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreController3 target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the controller's fields lets the old views be released after the view is destroyed.
    target.rootView = null;
    target.rvStoreItems = null;
    target.btnPurchaseAll = null;
    target.ivPurchaseAllBackground = null;
    target.tvPurchaseAllPrice = null;
    target.btnRemoveAds = null;
    target.viewWaiting = null;
    target.indicator = null;

    // Each listener holds the target, so it is removed before the view reference is dropped.
    btnPurchaseAllView.setOnClickListener(null);
    btnPurchaseAllView = null;
    btnRemoveAdsView.setOnClickListener(null);
    btnRemoveAdsView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnRestoreView.setOnClickListener(null);
    btnRestoreView = null;
  }
}
