/*
 * Shows a dialog with an icon, a title, a description and one or two buttons. Taps are reported to
 * a Delegate by index, and back presses are reported as a cancel. Unlike DialogController, the
 * content is held in fields set by the five-argument constructor rather than in an args Bundle,
 * and onViewBound copies those fields into the views. onDestroy releases the icon and the
 * delegate.
 */
package com.jalvomex.vidmakeditor.trump.controllers.utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;

public class IconHDialogController extends TAControllerBase {

    //region Delegate

    public interface Delegate {
        /**
         * index is 0 for the first button and 1 for the second.
         */
        void onBtnClick(IconHDialogController controller, int index);
        void onCancel(IconHDialogController controller);
    }

    //endregion Delegate


    //region Member Variables

    @BindView(R.id.iv_icon)
    ImageView mIvIcon;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_desc)
    TextView mTvDesc;

    @BindView(R.id.btn_first)
    Button mBtnFirst;

    @BindView(R.id.separator)
    ViewGroup mSeparator;

    @BindView(R.id.btn_second)
    Button mBtnSecond;

    /**
     * These fields are set only by the five-argument constructor; the Bundle constructor leaves
     * them null.
     */
    private Drawable mIcon = null;
    private CharSequence mTitle = null;
    private CharSequence mDesc = null;
    private String[] mButtonList = null;
    private Delegate mDelegate = null;

    //endregion Member Variables


    //region Constructors

    public IconHDialogController(Drawable icon,
                            CharSequence title,
                            CharSequence description,
                            String[] buttonList,
                            Delegate delegate) {
        super();
        mIcon = icon;
        mTitle = title;
        mDesc = description;
        mButtonList = buttonList;
        mDelegate = delegate;
    }

    public IconHDialogController(Bundle args) {
        super(args);
    }

    //endregion Constructors

    //region Lifecycle

    @Override
    protected void onViewBound(View view) {
        // A single label hides the separator and the second button. Any other count fills both
        // buttons from the first two labels, so it needs at least two.
        int btnCnt = mButtonList.length;

        mIvIcon.setImageDrawable(mIcon);
        mTvTitle.setText(mTitle);
        mTvDesc.setText(mDesc);

        if (btnCnt == 1) {
            mBtnFirst.setText(mButtonList[0]);

            mSeparator.setVisibility(View.GONE);
            mBtnSecond.setVisibility(View.GONE);
        } else {
            mBtnFirst.setText(mButtonList[0]);
            mBtnSecond.setText(mButtonList[1]);
        }
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        // Clearing the icon and the delegate before super.onDestroy drops these references, and
        // later clicks or back presses report nothing.
        mIcon = null;
        mDelegate = null;

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // The base class handles back first; otherwise a cancel is reported, and the press is
        // consumed either way.
        if (super.handleBack()) {
            return true;
        }

        if (mDelegate != null) {
            mDelegate.onCancel(this);
        }
        return true;
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_icon_hdialog;
    }

    //endregion Lifecycle


    //region View Actions

    @OnClick(R.id.btn_first)
    protected void onBtnFirst() {
        // Both click handlers do nothing when no delegate is set.
        if (mDelegate != null) {
            mDelegate.onBtnClick(this, 0);
        }
    }

    @OnClick(R.id.btn_second)
    protected void onBtnSecond() {
        if (mDelegate != null) {
            mDelegate.onBtnClick(this, 1);
        }
    }

    //endregion View Actions

    //region VLController

    @Override
    public void update() {

    }

}
