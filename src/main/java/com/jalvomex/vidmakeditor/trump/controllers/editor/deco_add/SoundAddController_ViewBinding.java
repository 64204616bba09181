/*
 * Connects a SoundAddController to its layout's sound recycler view and buttons. The constructor
 * stores the views in the controller's fields and gives each button a debounced click listener
 * that calls a controller handler. The lock and done buttons both call onBtnDone, and the cancel
 * button, which has no field, calls onBtnCancel. unbind clears the fields and listeners, and it
 * throws if it is called again.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

public class SoundAddController_ViewBinding implements Unbinder {
  private SoundAddController target;

  /**
   * These fields hold the clicked views only so that unbind can detach their listeners later.
   */
  private View view7f090262;

  private View view7f090268;

  private View view7f0902ef;

  private View view7f090305;

  private View view7f090300;

  public SoundAddController_ViewBinding(final SoundAddController target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing from source, so the recycler and all five buttons
    // must exist in the layout; the quoted text is used only in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_sound, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_vimo_lib, "field 'mVimoLibraryBtn' and method 'onBtnVimoLib'");
    target.mVimoLibraryBtn = Utils.castView(view, R.id.btn_vimo_lib, "field 'mVimoLibraryBtn'", DRImageTextButton2.class);
    view7f090262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnVimoLib();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_my_lib, "field 'mMyMusicBtn' and method 'onBtnMyLib'");
    target.mMyMusicBtn = Utils.castView(view, R.id.btn_my_lib, "field 'mMyMusicBtn'", DRImageTextButton2.class);
    view7f090268 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMyLib();
      }
    });
    // The lock button is bound to mBtnLock, but its click calls onBtnDone, the same handler the
    // done button uses below.
    view = Utils.findRequiredView(source, R.id.btn_lock, "field 'mBtnLock' and method 'onBtnDone'");
    target.mBtnLock = view;
    view7f0902ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", ImageButton.class);
    view7f090305 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
    view7f090300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
  }

  @Override
  public void unbind() {
    SoundAddController target = this.target;
    // Clearing target first makes any later call fail here with an exception instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mVimoLibraryBtn = null;
    target.mMyMusicBtn = null;
    target.mBtnLock = null;
    target.mBtnDone = null;

    // Detaching the listeners releases the anonymous classes that capture target, so the views
    // stop referencing the controller.
    view7f090262.setOnClickListener(null);
    view7f090262 = null;
    view7f090268.setOnClickListener(null);
    view7f090268 = null;
    view7f0902ef.setOnClickListener(null);
    view7f0902ef = null;
    view7f090305.setOnClickListener(null);
    view7f090305 = null;
    view7f090300.setOnClickListener(null);
    view7f090300 = null;
  }
}
