/*
 * Connects the aspect-ratio child row of ProjectSettingsController to its inflated layout through
 * ButterKnife. The constructor looks up one warning label, plus an image and a label for each of
 * eight aspect choices, and writes them into the holder's fields. It then gives each of eight
 * buttons a debounced click listener that calls the matching holder method. The button views are
 * kept here so that unbind can detach those listeners. The source view must contain every listed
 * ID, and unbind may run only once; after it, the holder's view fields are null.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class ProjectSettingsController$ChildViewHolder_AspectRatio_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null and uses that null to detect a second call.
   */
  private ProjectSettingsController.ChildViewHolder_AspectRatio target;

  /**
   * Button views are stored only so unbind can remove the listeners set in the constructor; the
   * seven fields below follow the same pattern, one per aspect button.
   */
  private View btnSquareView;

  private View btnInsta45View;

  private View btnWideView;

  private View btnPortraitView;

  private View btnCinema185View;

  private View btnCinema2View;

  private View btnCinema235View;

  private View btnOriginalView;

  /**
   * target is final because each anonymous listener below captures it, so the holder stays
   * reachable from those buttons until unbind detaches them.
   */
  public ProjectSettingsController$ChildViewHolder_AspectRatio_ViewBinding(final ProjectSettingsController.ChildViewHolder_AspectRatio target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException if the ID is absent from source or the view is not
    // of the given class; the quoted string names the field in that message.
    target.mTvWarning = Utils.findRequiredViewAsType(source, R.id.tv_aspect_warning, "field 'mTvWarning'", TextView.class);
    target.mIvSquare = Utils.findRequiredViewAsType(source, R.id.iv_aspect_square, "field 'mIvSquare'", ImageView.class);
    target.mIvInsta45 = Utils.findRequiredViewAsType(source, R.id.iv_aspect_insta45, "field 'mIvInsta45'", ImageView.class);
    target.mIvWide = Utils.findRequiredViewAsType(source, R.id.iv_aspect_wide, "field 'mIvWide'", ImageView.class);
    target.mIvPortrait = Utils.findRequiredViewAsType(source, R.id.iv_aspect_portrait, "field 'mIvPortrait'", ImageView.class);
    target.mIvCinema185 = Utils.findRequiredViewAsType(source, R.id.iv_aspect_cinema185, "field 'mIvCinema185'", ImageView.class);
    target.mIvCinema2 = Utils.findRequiredViewAsType(source, R.id.iv_aspect_cinema2, "field 'mIvCinema2'", ImageView.class);
    target.mIvCinema235 = Utils.findRequiredViewAsType(source, R.id.iv_aspect_cinema235, "field 'mIvCinema235'", ImageView.class);
    target.mIvOriginal = Utils.findRequiredViewAsType(source, R.id.iv_aspect_original, "field 'mIvOriginal'", ImageView.class);
    target.mTvSquare = Utils.findRequiredViewAsType(source, R.id.tv_aspect_square, "field 'mTvSquare'", TextView.class);
    target.mTvInsta45 = Utils.findRequiredViewAsType(source, R.id.tv_aspect_insta45, "field 'mTvInsta45'", TextView.class);
    target.mTvWide = Utils.findRequiredViewAsType(source, R.id.tv_aspect_wide, "field 'mTvWide'", TextView.class);
    target.mTvPortrait = Utils.findRequiredViewAsType(source, R.id.tv_aspect_portrait, "field 'mTvPortrait'", TextView.class);
    target.mTvCinema185 = Utils.findRequiredViewAsType(source, R.id.tv_aspect_cinema185, "field 'mTvCinema185'", TextView.class);
    target.mTvCinema2 = Utils.findRequiredViewAsType(source, R.id.tv_aspect_cinema2, "field 'mTvCinema2'", TextView.class);
    target.mTvCinema235 = Utils.findRequiredViewAsType(source, R.id.tv_aspect_cinema235, "field 'mTvCinema235'", TextView.class);
    target.mTvOriginal = Utils.findRequiredViewAsType(source, R.id.tv_aspect_original, "field 'mTvOriginal'", TextView.class);
    // Buttons are not written into holder fields; the view is only kept locally in btnSquareView
    // for unbind.
    view = Utils.findRequiredView(source, R.id.btn_aspect_square, "method 'onBtnSquare'");
    btnSquareView = view;
    // DebouncingOnClickListener ignores further debounced clicks until the main thread re-enables
    // them, so a quick double tap runs onBtnSquare once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSquare();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_aspect_insta45, "method 'onBtnInsta45'");
    btnInsta45View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnInsta45();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_aspect_wide, "method 'onBtnWide'");
    btnWideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnWide();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_aspect_portrait, "method 'onBtnPortrait'");
    btnPortraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_aspect_cinema185, "method 'onBtnCinema185'");
    btnCinema185View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCinema185();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_aspect_cinema2, "method 'onBtnCinema2'");
    btnCinema2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCinema2();
      }
    });
    // The cinema235 button is routed to onBtnCinema, the name the holder exposes for it.
    view = Utils.findRequiredView(source, R.id.btn_aspect_cinema235, "method 'onBtnCinema'");
    btnCinema235View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCinema();
      }
    });
    // Last of the eight buttons. Adding a button means repeating this find, store and listen
    // sequence and adding a matching clear in unbind.
    view = Utils.findRequiredView(source, R.id.btn_aspect_original, "method 'onBtnOriginal'");
    btnOriginalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnOriginal();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets this.target be nulled first, so a repeated call fails at the check instead
    // of clearing fields twice.
    ProjectSettingsController.ChildViewHolder_AspectRatio target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields lets the holder outlive its layout without keeping those views
    // reachable.
    target.mTvWarning = null;
    target.mIvSquare = null;
    target.mIvInsta45 = null;
    target.mIvWide = null;
    target.mIvPortrait = null;
    target.mIvCinema185 = null;
    target.mIvCinema2 = null;
    target.mIvCinema235 = null;
    target.mIvOriginal = null;
    target.mTvSquare = null;
    target.mTvInsta45 = null;
    target.mTvWide = null;
    target.mTvPortrait = null;
    target.mTvCinema185 = null;
    target.mTvCinema2 = null;
    target.mTvCinema235 = null;
    target.mTvOriginal = null;

    // Removing each listener drops the anonymous class that captured target; the stored button
    // reference is then cleared too.
    btnSquareView.setOnClickListener(null);
    btnSquareView = null;
    btnInsta45View.setOnClickListener(null);
    btnInsta45View = null;
    btnWideView.setOnClickListener(null);
    btnWideView = null;
    btnPortraitView.setOnClickListener(null);
    btnPortraitView = null;
    btnCinema185View.setOnClickListener(null);
    btnCinema185View = null;
    btnCinema2View.setOnClickListener(null);
    btnCinema2View = null;
    btnCinema235View.setOnClickListener(null);
    btnCinema235View = null;
    btnOriginalView.setOnClickListener(null);
    btnOriginalView = null;
  }
}
