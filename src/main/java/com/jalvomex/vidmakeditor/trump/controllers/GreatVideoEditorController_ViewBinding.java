/*
 * Connects GreatVideoEditorController to the editor layout in one constructor pass. Each required
 * view is looked up under the source view and stored in the controller's field when it has one;
 * each button also gets a debounced click listener that calls the matching controller method.
 * Views that carry listeners are also kept in this binding's own fields, because unbind() needs
 * them to detach the listeners after the controller's fields are nulled. The bottom menu's five
 * buttons all feed one handler, which receives the clicked button.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.PerformClickFrameLayout;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;

/**
 * Binds the editor's views and its click and long-click handlers into the controller. The
 * controller's annotations name the pinned ids by number (res/values/public.xml); R.id gives the
 * same values here. A missing id or a wrong view type throws, and the message names the field.
 */
public class GreatVideoEditorController_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind(), which uses that null to detect a second call.
   */
  private GreatVideoEditorController target;

  /**
   * This and the following View fields hold only the views that got listeners, including those the
   * controller has no field for, so unbind() can reach them.
   */
  private View mBtnUndoView;

  private View mBtnRedoView;

  private View mBtnTopExportView;

  private View mBtnPlayView;

  private View mBtnNextClipView;

  private View mBtnPrevClipView;

  private View mBtnClipAddView;

  private View mBtnBottomAudioView;

  private View mBtnBottomStickerView;

  private View mBtnBottomTextView;

  private View mBtnBottomPipView;

  private View mBtnBottomFilterView;

  private View mBtnTopBackHView;

  private View mBtnTopBackVView;

  private View mBtnTopSettingsView;

  private View mBtnEmptyClipAddView;

  /**
   * Views are bound in the order written; the first missing or mistyped one throws, and the views
   * bound before it are left filled in and listening.
   */
  public GreatVideoEditorController_ViewBinding(final GreatVideoEditorController target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException carrying the field description when
    // the id is absent or the view has another type, so a layout change fails at bind time rather
    // than later.
    target.mMainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mMainContainer'", ViewGroup.class);
    target.mContainerWait = Utils.findRequiredViewAsType(source, R.id.container_wait, "field 'mContainerWait'", ViewGroup.class);
    target.mContainerTopMenu = Utils.findRequiredViewAsType(source, R.id.container_top_menu, "field 'mContainerTopMenu'", ViewGroup.class);
    // The view is fetched untyped first so the listener can be set on it; castView then checks
    // that it is an ImageButton before it goes into mBtnUndo.
    view = Utils.findRequiredView(source, R.id.btn_undo, "field 'mBtnUndo' and method 'onBtnUndo'");
    target.mBtnUndo = Utils.castView(view, R.id.btn_undo, "field 'mBtnUndo'", ImageButton.class);
    mBtnUndoView = view;
    // The debouncing listener drops a second click that is delivered before the main thread runs
    // the re-enable step it posts on the first click, so clicks queued together call onBtnUndo
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnUndo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_redo, "field 'mBtnRedo' and method 'onBtnRedo'");
    target.mBtnRedo = Utils.castView(view, R.id.btn_redo, "field 'mBtnRedo'", ImageButton.class);
    mBtnRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRedo();
      }
    });
    target.mContainerVideo = Utils.findRequiredViewAsType(source, R.id.container_video, "field 'mContainerVideo'", ViewGroup.class);
    // The export lock image is a separate view from the export button, and only the button gets a
    // listener.
    target.mIvExportLock = Utils.findRequiredViewAsType(source, R.id.iv_top_export_lock, "field 'mIvExportLock'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_top_export, "field 'mBtnExport' and method 'onBtnExport'");
    target.mBtnExport = Utils.castView(view, R.id.btn_top_export, "field 'mBtnExport'", ImageButton.class);
    mBtnTopExportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnExport();
      }
    });
    // The current time and duration views must be TextViews, or the cast check throws with the
    // field name in the message.
    target.mContainerTimePanel = Utils.findRequiredViewAsType(source, R.id.container_time_panel, "field 'mContainerTimePanel'", ViewGroup.class);
    target.mTvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_cur_time, "field 'mTvCurrentTime'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay' and method 'onBtnPlay'");
    // mBtnPlay and mBtnPlayView hold the same view object: the typed field is for the controller,
    // and the untyped one is for unbind().
    target.mBtnPlay = Utils.castView(view, R.id.btn_play, "field 'mBtnPlay'", ImageButton.class);
    mBtnPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPlay();
      }
    });
    // mBtnNextClip is stored as a plain View, so no type check runs. The same view gets both a
    // click listener and a long-click listener, which unbind() clears separately.
    view = Utils.findRequiredView(source, R.id.btn_next_clip, "field 'mBtnNextClip', method 'onBtnNextClip', and method 'onLongClickBtnNextClip'");
    target.mBtnNextClip = view;
    mBtnNextClipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnNextClip();
      }
    });
    // The handler's result is the listener's: true consumes the long press, so no click follows.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickBtnNextClip();
      }
    });
    // The previous-clip button mirrors the next-clip one, with its own click and long-click
    // handlers.
    view = Utils.findRequiredView(source, R.id.btn_prev_clip, "field 'mBtnPrevClip', method 'onBtnPrevClip', and method 'onLongClickBtnPrevClip'");
    target.mBtnPrevClip = view;
    mBtnPrevClipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPrevClip();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickBtnPrevClip();
      }
    });
    // This add button calls onBtnClipAdd2, while the empty-state add button bound at the end calls
    // onBtnClipAdd; the two are different methods.
    view = Utils.findRequiredView(source, R.id.btn_clip_add, "field 'mBtnClipAdd' and method 'onBtnClipAdd2'");
    target.mBtnClipAdd = view;
    mBtnClipAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClipAdd2();
      }
    });
    // The forward and rewind containers are only stored: this binding sets no listener on them,
    // and unbind() only nulls their fields.
    target.mBtnFwd = Utils.findRequiredViewAsType(source, R.id.container_btn_forward, "field 'mBtnFwd'", PerformClickFrameLayout.class);
    target.mBtnRew = Utils.findRequiredViewAsType(source, R.id.container_btn_rewind, "field 'mBtnRew'", PerformClickFrameLayout.class);
    // The eight containers from here to mContainerDecoAdd are checked only against ViewGroup, so
    // any layout class that extends it passes.
    target.mContainerControlArea = Utils.findRequiredViewAsType(source, R.id.container_control_area, "field 'mContainerControlArea'", ViewGroup.class);
    target.mContainerClipTimeline = Utils.findRequiredViewAsType(source, R.id.container_clip_timeline, "field 'mContainerClipTimeline'", ViewGroup.class);
    target.mContainerDecoTimeline = Utils.findRequiredViewAsType(source, R.id.container_deco_timeline, "field 'mContainerDecoTimeline'", ViewGroup.class);
    target.mContainerBottomMenu = Utils.findRequiredViewAsType(source, R.id.container_bottom_menu, "field 'mContainerBottomMenu'", ViewGroup.class);
    target.mContainerEmptyAdd = Utils.findRequiredViewAsType(source, R.id.container_empty_add, "field 'mContainerEmptyAdd'", ViewGroup.class);
    target.mContainerClipMenu = Utils.findRequiredViewAsType(source, R.id.container_clip_menu, "field 'mContainerClipMenu'", ViewGroup.class);
    target.mContainerDecoMenu = Utils.findRequiredViewAsType(source, R.id.container_deco_menu, "field 'mContainerDecoMenu'", ViewGroup.class);
    target.mContainerDecoAdd = Utils.findRequiredViewAsType(source, R.id.container_deco_add, "field 'mContainerDecoAdd'", ViewGroup.class);
    // The five bottom menu buttons are bound the same way, and each one calls onBtnBottomMenu with
    // the clicked button as its argument.
    view = Utils.findRequiredView(source, R.id.btn_bottom_audio, "field 'mBtnBottomAudio' and method 'onBtnBottomMenu'");
    target.mBtnBottomAudio = Utils.castView(view, R.id.btn_bottom_audio, "field 'mBtnBottomAudio'", DRImageTextButton2.class);
    mBtnBottomAudioView = view;
    // The handler takes the button itself; it reads the deco timeline page from the tag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the view this listener was set on; castParam casts it to DRImageTextButton2 and
        // throws an IllegalStateException naming doClick and onBtnBottomMenu if the type differs.
        target.onBtnBottomMenu(Utils.castParam(p0, "doClick", 0, "onBtnBottomMenu", 0, DRImageTextButton2.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bottom_sticker, "field 'mBtnBottomSticker' and method 'onBtnBottomMenu'");
    target.mBtnBottomSticker = Utils.castView(view, R.id.btn_bottom_sticker, "field 'mBtnBottomSticker'", DRImageTextButton2.class);
    mBtnBottomStickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBottomMenu(Utils.castParam(p0, "doClick", 0, "onBtnBottomMenu", 0, DRImageTextButton2.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bottom_text, "field 'mBtnBottomText' and method 'onBtnBottomMenu'");
    target.mBtnBottomText = Utils.castView(view, R.id.btn_bottom_text, "field 'mBtnBottomText'", DRImageTextButton2.class);
    mBtnBottomTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBottomMenu(Utils.castParam(p0, "doClick", 0, "onBtnBottomMenu", 0, DRImageTextButton2.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bottom_pip, "field 'mBtnBottomPIP' and method 'onBtnBottomMenu'");
    target.mBtnBottomPIP = Utils.castView(view, R.id.btn_bottom_pip, "field 'mBtnBottomPIP'", DRImageTextButton2.class);
    mBtnBottomPipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBottomMenu(Utils.castParam(p0, "doClick", 0, "onBtnBottomMenu", 0, DRImageTextButton2.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bottom_filter, "field 'mBtnBottomFilter' and method 'onBtnBottomMenu'");
    target.mBtnBottomFilter = Utils.castView(view, R.id.btn_bottom_filter, "field 'mBtnBottomFilter'", DRImageTextButton2.class);
    mBtnBottomFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBottomMenu(Utils.castParam(p0, "doClick", 0, "onBtnBottomMenu", 0, DRImageTextButton2.class));
      }
    });
    // These three must be a VLHScrollView, an SWFView and a LinearLayout respectively, or binding
    // throws.
    target.mScrollViewTimeline = Utils.findRequiredViewAsType(source, R.id.scrollview_timeline, "field 'mScrollViewTimeline'", VLHScrollView.class);
    target.mWaitIndicator = Utils.findRequiredViewAsType(source, R.id.view_indicator, "field 'mWaitIndicator'", SWFView.class);
    target.mContainerDecoButtons = Utils.findRequiredViewAsType(source, R.id.container_deco_add_buttons, "field 'mContainerDecoButtons'", LinearLayout.class);
    // These buttons have a click handler but no field on the controller.
    view = Utils.findRequiredView(source, R.id.btn_top_back_h, "method 'onBtnBack'");
    mBtnTopBackHView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBack();
      }
    });
    // Both top back buttons, btn_top_back_h and btn_top_back_v, must exist in the layout, and both
    // call the same onBtnBack.
    view = Utils.findRequiredView(source, R.id.btn_top_back_v, "method 'onBtnBack'");
    mBtnTopBackVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_top_settings, "method 'onBtnSettings'");
    mBtnTopSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSettings();
      }
    });
    // The empty-state add button is looked up last; if it is missing, the constructor throws after
    // every other listener is already attached.
    view = Utils.findRequiredView(source, R.id.btn_empty_clip_add, "method 'onBtnClipAdd'");
    mBtnEmptyClipAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClipAdd();
      }
    });
  }

  /**
   * Nulls every controller field set in the constructor, then detaches each listener; the listener
   * views stay reachable through this binding's own fields even though the controller's copies are
   * already null.
   */
  @Override
  public void unbind() {
    GreatVideoEditorController target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainContainer = null;
    target.mContainerWait = null;
    target.mContainerTopMenu = null;
    target.mBtnUndo = null;
    target.mBtnRedo = null;
    target.mContainerVideo = null;
    target.mIvExportLock = null;
    target.mBtnExport = null;
    target.mContainerTimePanel = null;
    target.mTvCurrentTime = null;
    target.mTvDuration = null;
    target.mBtnPlay = null;
    target.mBtnNextClip = null;
    target.mBtnPrevClip = null;
    target.mBtnClipAdd = null;
    target.mBtnFwd = null;
    target.mBtnRew = null;
    target.mContainerControlArea = null;
    target.mContainerClipTimeline = null;
    target.mContainerDecoTimeline = null;
    target.mContainerBottomMenu = null;
    target.mContainerEmptyAdd = null;
    target.mContainerClipMenu = null;
    target.mContainerDecoMenu = null;
    target.mContainerDecoAdd = null;
    target.mBtnBottomAudio = null;
    target.mBtnBottomSticker = null;
    target.mBtnBottomText = null;
    target.mBtnBottomPIP = null;
    target.mBtnBottomFilter = null;
    target.mScrollViewTimeline = null;
    target.mWaitIndicator = null;
    target.mContainerDecoButtons = null;

    // Removing the listeners stops the views from holding on to the controller.
    mBtnUndoView.setOnClickListener(null);
    // Each view field is nulled right after its listener is removed, so the binding holds no views
    // once unbind returns.
    mBtnUndoView = null;
    mBtnRedoView.setOnClickListener(null);
    mBtnRedoView = null;
    mBtnTopExportView.setOnClickListener(null);
    mBtnTopExportView = null;
    mBtnPlayView.setOnClickListener(null);
    mBtnPlayView = null;
    mBtnNextClipView.setOnClickListener(null);
    // Only the next-clip and previous-clip buttons have a long-click listener, so only they need
    // this second call.
    mBtnNextClipView.setOnLongClickListener(null);
    mBtnNextClipView = null;
    mBtnPrevClipView.setOnClickListener(null);
    mBtnPrevClipView.setOnLongClickListener(null);
    mBtnPrevClipView = null;
    mBtnClipAddView.setOnClickListener(null);
    mBtnClipAddView = null;
    mBtnBottomAudioView.setOnClickListener(null);
    mBtnBottomAudioView = null;
    mBtnBottomStickerView.setOnClickListener(null);
    mBtnBottomStickerView = null;
    mBtnBottomTextView.setOnClickListener(null);
    mBtnBottomTextView = null;
    mBtnBottomPipView.setOnClickListener(null);
    mBtnBottomPipView = null;
    mBtnBottomFilterView.setOnClickListener(null);
    mBtnBottomFilterView = null;
    // The back, settings and empty-state add buttons have no controller field, so clearing their
    // listeners is all unbind does for them.
    mBtnTopBackHView.setOnClickListener(null);
    mBtnTopBackHView = null;
    mBtnTopBackVView.setOnClickListener(null);
    mBtnTopBackVView = null;
    mBtnTopSettingsView.setOnClickListener(null);
    mBtnTopSettingsView = null;
    mBtnEmptyClipAddView.setOnClickListener(null);
    mBtnEmptyClipAddView = null;
  }
}
