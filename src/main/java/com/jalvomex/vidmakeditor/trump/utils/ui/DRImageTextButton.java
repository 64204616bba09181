/*
 * Icon-and-title button inflated from dr_image_text_button, with an optional lock badge. init
 * reads the type, icon, title and text size from the DRImageTextButton styleable. A click on the
 * inner button view goes through the generated binding to onBtnClick, which passes the type and
 * focus state to the registered OnCallback. Focus changes the tint of the icon and title, the
 * enable state changes their alpha, and a size change runs a font-size search so the title fits.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.TextUtil;

public class DRImageTextButton extends DRFrameLayout {
    /**
     * These fields are filled by DRImageTextButton_ViewBinding during ButterKnife.bind in init.
     */
    @BindView(R.id.icon_iv) protected ImageView mIconIv;
    @BindView(R.id.title_tv) protected TextView mTitleTv;
    @BindView(R.id.lock_iv) protected ImageView mLockIcon;

    /**
     * Read from styleable index 1 and returned in every callback, so one callback shared by
     * several buttons can tell them apart.
     */
    protected int mType;
    /**
     * This flag is separate from View.setEnabled: a disabled button still gets clicks, and
     * onBtnClick drops them.
     */
    protected boolean mEnable = true;
    protected boolean mFocus = false;
    protected Object mUserInfo = null;

    protected OnCallback mCallback = null;

    public interface OnCallback {
        void OnClick(DRImageTextButton sender, int type, boolean isFocus);
    }

    public DRImageTextButton(Context context) {
        super(context);
    }

    public DRImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DRImageTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DRImageTextButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // The styleable indices are positional: 0 is the icon drawable, 1 the type (default 0), 2
        // the title and 3 the text size (default 8, passed to TextView.setTextSize, which reads it
        // as sp).
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes (attrs, R.styleable.DRImageTextButton);
            mType = a.getInt(1, 0);
            setImageDrawable(a.getDrawable(0));
            setTitle(a.getString(2));
            mTitleTv.setTextSize(a.getInteger(3, 8));
            // The TypedArray must be recycled, and only after the last value is read from it.
            a.recycle();
        } else {
            // Without attributes, the icon is hidden and the title is cleared.
            setImageDrawable(null);
            setTitle(null);
        }
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dr_image_text_button;
    }

    @Override
    protected void getUIReferences() {
    }

    @Override
    protected void addEvent() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Requests a new layout, then searches for a title font size that fits the new w by h. The
        // range runs from half the current size to the current size, so 24px text is searched
        // between 12 and 24.
        if (mTitleTv.getText() != null) {
            mTitleTv.requestLayout();
            TextUtil.binarySearchFontSize(mTitleTv,
                    CGSize.CGSizeMake(w, h),
                    0,
                    (int) mTitleTv.getTextSize() / 2,
                    (int) mTitleTv.getTextSize());
        }
    }

    @OnClick(R.id.button)
    protected void onBtnClick() {
        // Clicks are ignored while disabled or when no callback is set.
        if (mEnable && mCallback != null) {
            mCallback.OnClick(this, mType, isFocus());
        }
    }


    public void setUserInfo(Object info) {
        this.mUserInfo = info;
    }

    public Object getUserInfo() {
        return this.mUserInfo;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        // Disabling dims only the icon and title to VimoModuleConfig.Dim_Alpha; the lock badge
        // keeps full alpha.
        float alpha = (enable) ? 1.0f : VimoModuleConfig.Dim_Alpha;

        mIconIv.setAlpha(alpha);
        mTitleTv.setAlpha(alpha);
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setFocus(boolean focus) {
        mFocus = focus;
        // One fixed ARGB colour is used when focused and another when not; it tints both the icon
        // and the title text.
        int color = (focus) ? -14237509 : -3092272;
        mIconIv.setColorFilter(color);
        mTitleTv.setTextColor(color);
    }

    public boolean isFocus() {
        return mFocus;
    }

    public void setImageResource(int resId) {
        // An id of 0 or below hides the icon and leaves the earlier image in place.
        mIconIv.setVisibility((resId > 0) ? View.VISIBLE : View.GONE);
        if (resId > 0) {
            mIconIv.setImageResource(resId);
        }
    }
    public void setImageDrawable(Drawable drawable){
        mIconIv.setImageDrawable(drawable);
        // A null drawable hides the icon view.
        mIconIv.setVisibility((drawable == null) ? View.GONE : View.VISIBLE);
    }

    public void setTextColor(int color) {
        mTitleTv.setTextColor(color);
    }

    public void setOnCallback(OnCallback callback) {
        mCallback = callback;
    }

    public void showLockUI() {
        // The lock badge is tinted with the same colour as the focused state.
        mLockIcon.setColorFilter(-14237509);
        mLockIcon.setVisibility(View.VISIBLE);
    }

    public void hideLockUI() {
        mLockIcon.setVisibility(View.GONE);
    }
}
