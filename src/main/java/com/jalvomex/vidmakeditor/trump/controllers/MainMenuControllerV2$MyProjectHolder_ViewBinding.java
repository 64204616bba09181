/*
 * Fills the holder's three view fields from the cell's layout in the constructor and clears them
 * in unbind(). No listeners are attached, so unbinding only drops the references, and a second
 * call throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

/** Binds one cell of the main menu's "my projects" strip: thumbnail, info text and NEW badge. */
public class MainMenuControllerV2$MyProjectHolder_ViewBinding implements Unbinder {
  private MainMenuControllerV2.MyProjectHolder target;

  public MainMenuControllerV2$MyProjectHolder_ViewBinding(MainMenuControllerV2.MyProjectHolder target, View source) {
    this.target = target;

    target.ivThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_project_thumbnail, "field 'ivThumbnail'", ImageView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_project_info, "field 'tvInfo'", TextView.class);
    // vNew is looked up without a type check, so any view class at that id is accepted.
    target.vNew = Utils.findRequiredView(source, R.id.v_new_project, "field 'vNew'");
  }

  @Override
  public void unbind() {
    MainMenuControllerV2.MyProjectHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumbnail = null;
    target.tvInfo = null;
    target.vNew = null;
  }
}
