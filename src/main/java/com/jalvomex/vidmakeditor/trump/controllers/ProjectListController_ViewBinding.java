/*
 * Binds a ProjectListController to its project list layout. The constructor assigns twelve view
 * fields on the target, including the RecyclerView, the edit menu container, the empty-state
 * container, an SWFView logo and two title containers. It also gives six buttons (back, edit, edit
 * done, select all, duplicate and delete) debounced listeners that call the matching onBtn method.
 * unbind clears the fields and then detaches those six listeners, and it may run only once.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;

public class ProjectListController_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; its being null marks the binding as already
   * released.
   */
  private ProjectListController target;

  /**
   * Private copies of the six clickable views, kept so unbind can reach them after the target's
   * button fields are set to null.
   */
  private View mBackBtnView;

  private View mEditBtnView;

  private View mEditDoneBtnView;

  private View mSelectAllBtnView;

  private View mDuplicateBtnView;

  private View mDeleteBtnView;

  public ProjectListController_ViewBinding(final ProjectListController target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is absent or the view is not a
    // RecyclerView, so a layout mismatch shows up here rather than as a null field later.
    target.mRecyclerList = Utils.findRequiredViewAsType(source, R.id.recycler_list, "field 'mRecyclerList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onBtnBack'");
    // The view is cast to ImageButton for the target's field and also kept as a plain View for
    // listener cleanup; both references point to one object.
    target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", ImageButton.class);
    mBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'mBtnEdit' and method 'onBtnEdit'");
    // Edit and edit done are separate Buttons with separate listeners, so each tap reaches its own
    // handler on the controller.
    target.mBtnEdit = Utils.castView(view, R.id.btn_edit, "field 'mBtnEdit'", Button.class);
    mEditBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_done, "field 'mBtnEditDone' and method 'onBtnEditDone'");
    target.mBtnEditDone = Utils.castView(view, R.id.btn_edit_done, "field 'mBtnEditDone'", Button.class);
    mEditDoneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnEditDone();
      }
    });
    target.mContainerEditMenu = Utils.findRequiredViewAsType(source, R.id.container_edit_menu, "field 'mContainerEditMenu'", ViewGroup.class);
    // Select all, duplicate and delete follow the same pattern: one lookup, a typed Button field
    // on the target and a debounced call to the matching handler.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mBtnSelectAll' and method 'onBtnSelectAll'");
    target.mBtnSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'mBtnSelectAll'", Button.class);
    mSelectAllBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_duplicate, "field 'mBtnDuplicate' and method 'onBtnDuplicate'");
    target.mBtnDuplicate = Utils.castView(view, R.id.btn_duplicate, "field 'mBtnDuplicate'", Button.class);
    mDuplicateBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDuplicate();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete' and method 'onBtnDelete'");
    target.mBtnDelete = Utils.castView(view, R.id.btn_delete, "field 'mBtnDelete'", Button.class);
    mDeleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDelete();
      }
    });
    target.mContainerNoProjects = Utils.findRequiredViewAsType(source, R.id.container_no_projects, "field 'mContainerNoProjects'", ViewGroup.class);
    // The logo is bound as an SWFView so the controller can drive it as an SWF view rather than as
    // a plain View.
    target.mViewLogo = Utils.findRequiredViewAsType(source, R.id.view_logo, "field 'mViewLogo'", SWFView.class);
    // These last two containers are bound only as ViewGroup fields; no listener is attached to
    // them, so unbind only sets them to null.
    target.mScreenTitleInput = Utils.findRequiredViewAsType(source, R.id.screen_title_input, "field 'mScreenTitleInput'", ViewGroup.class);
    target.mTitleItemContainer = Utils.findRequiredViewAsType(source, R.id.project_item_container, "field 'mTitleItemContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ProjectListController target = this.target;
    // A second unbind fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerList = null;
    target.mBtnBack = null;
    target.mBtnEdit = null;
    target.mBtnEditDone = null;
    target.mContainerEditMenu = null;
    target.mBtnSelectAll = null;
    target.mBtnDuplicate = null;
    target.mBtnDelete = null;
    target.mContainerNoProjects = null;
    target.mViewLogo = null;
    target.mScreenTitleInput = null;
    target.mTitleItemContainer = null;

    // Detaching each listener releases the listener's hold on the controller; the six views
    // themselves stay in the layout.
    mBackBtnView.setOnClickListener(null);
    mBackBtnView = null;
    mEditBtnView.setOnClickListener(null);
    mEditBtnView = null;
    mEditDoneBtnView.setOnClickListener(null);
    mEditDoneBtnView = null;
    mSelectAllBtnView.setOnClickListener(null);
    mSelectAllBtnView = null;
    mDuplicateBtnView.setOnClickListener(null);
    mDuplicateBtnView = null;
    mDeleteBtnView.setOnClickListener(null);
    mDeleteBtnView = null;
  }
}
