/*
 * Binds a MotionPhotoEditorController to its views. The constructor fills ten view fields on the
 * target from the given root. Seven are plain lookups, and three are buttons that also call
 * onBtnStickers, onBtnLabels or onBtnTemplates when tapped. Two more buttons, cancel and export,
 * get only click listeners, which call onBtnBack and onBtnExport. Each clickable view is also kept
 * in a private field here, so unbind can remove its listener after it has cleared the target's
 * fields.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoStickerListView;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoTemplateContainer;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

public class MotionPhotoEditorController_ViewBinding implements Unbinder {
  private MotionPhotoEditorController target;

  /**
   * These five fields keep the clickable views so unbind can detach their listeners even after the
   * matching fields on the target have been set to null.
   */
  private View mStickersBtnView;

  private View mLabelsBtnView;

  private View mTemplatesBtnView;

  private View mCancelBtnView;

  private View mExportBtnView;

  public MotionPhotoEditorController_ViewBinding(final MotionPhotoEditorController target,
      View source) {
    this.target = target;

    target.mContainerTopMenu = Utils.findRequiredViewAsType(source, R.id.container_top_menu, "field 'mContainerTopMenu'", ViewGroup.class);
    target.mIvExportLock = Utils.findRequiredViewAsType(source, R.id.iv_top_export_lock, "field 'mIvExportLock'", ImageView.class);
    target.mContainerVideo = Utils.findRequiredViewAsType(source, R.id.container_video, "field 'mContainerVideo'", ViewGroup.class);
    target.mContainerMenu = Utils.findRequiredViewAsType(source, R.id.btm_container, "field 'mContainerMenu'", ViewGroup.class);
    target.mStickerListView = Utils.findRequiredViewAsType(source, R.id.view_sticker_list, "field 'mStickerListView'", DecoStickerListView.class);
    target.mTemplateContainer = Utils.findRequiredViewAsType(source, R.id.view_template_list, "field 'mTemplateContainer'", DecoTemplateContainer.class);
    View view;
    // A view that is both a field and a click source is looked up once as a plain View and then
    // cast to DRImageTextButton2 for the field. The description string names both uses, so a
    // missing or wrong-typed view reports which binding failed.
    view = Utils.findRequiredView(source, R.id.btn_stickers, "field 'mMotionStickerBtn' and method 'onBtnStickers'");
    target.mMotionStickerBtn = Utils.castView(view, R.id.btn_stickers, "field 'mMotionStickerBtn'", DRImageTextButton2.class);
    mStickersBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnStickers();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_labels, "field 'mLabelBtn' and method 'onBtnLabels'");
    target.mLabelBtn = Utils.castView(view, R.id.btn_labels, "field 'mLabelBtn'", DRImageTextButton2.class);
    mLabelsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnLabels();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_templates, "field 'mTemplateBtn' and method 'onBtnTemplates'");
    target.mTemplateBtn = Utils.castView(view, R.id.btn_templates, "field 'mTemplateBtn'", DRImageTextButton2.class);
    mTemplatesBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnTemplates();
      }
    });
    target.mContainerSubmenu = Utils.findRequiredViewAsType(source, R.id.container_submenu, "field 'mContainerSubmenu'", ViewGroup.class);
    // The cancel button has no field on the target, and a tap on it goes to onBtnBack.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnBack'");
    mCancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBack();
      }
    });
    // Export is wired only as a click source; the export lock image bound above is a separate
    // view.
    view = Utils.findRequiredView(source, R.id.btn_export, "method 'onBtnExport'");
    mExportBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnExport();
      }
    });
  }

  @Override
  public void unbind() {
    MotionPhotoEditorController target = this.target;
    // Capturing target in a local and clearing the field first makes any second call fail here
    // instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerTopMenu = null;
    target.mIvExportLock = null;
    target.mContainerVideo = null;
    target.mContainerMenu = null;
    target.mStickerListView = null;
    target.mTemplateContainer = null;
    target.mMotionStickerBtn = null;
    target.mLabelBtn = null;
    target.mTemplateBtn = null;
    target.mContainerSubmenu = null;

    // Removing each listener drops the anonymous listener's reference to the controller, which the
    // view would otherwise keep holding after unbind.
    mStickersBtnView.setOnClickListener(null);
    mStickersBtnView = null;
    mLabelsBtnView.setOnClickListener(null);
    mLabelsBtnView = null;
    mTemplatesBtnView.setOnClickListener(null);
    mTemplatesBtnView = null;
    mCancelBtnView.setOnClickListener(null);
    mCancelBtnView = null;
    mExportBtnView.setOnClickListener(null);
    mExportBtnView = null;
  }
}
