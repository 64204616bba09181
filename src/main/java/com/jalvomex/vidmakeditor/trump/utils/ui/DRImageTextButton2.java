/*
 * Button with a background image, an icon, a title and an overlay mark, inflated from
 * dr_btn_image_text2. It reads the same styleable attributes as DRImageTextButton. It has no
 * callback of its own: clicks use the standard View listener, and dimming follows the standard
 * enabled flag. The nested Builder creates one in code through the one-argument constructor, so
 * init takes the no-attribute path first, and build then applies each stored setting in turn.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.TextUtil;

/** FrameLayout button with a background image, an icon, a title and an overlay mark. */
public class DRImageTextButton2 extends DRFrameLayout {
    /**
     * These fields are filled by DRImageTextButton2_ViewBinding during ButterKnife.bind in init.
     */
    @BindView(R.id.iv_bg) protected ImageView mIvBg;
    @BindView(R.id.iv_icon) protected ImageView mIvIcon;
    @BindView(R.id.iv_mark_icon) protected ImageView mIvMarkIcon;
    @BindView(R.id.tv_title) protected TextView mTvTitle;

    protected int mType;
    protected boolean mFocus = false;
    protected Object mUserInfo = null;

    public DRImageTextButton2(Context context) {
        super(context);
    }

    public DRImageTextButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DRImageTextButton2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DRImageTextButton2(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        if (attrs != null) {
            // Uses DRImageTextButton's styleable, with the same index layout: 0 is the icon, 1 the
            // type, 2 the title and 3 the text size in sp, default 8.
            TypedArray a = context.obtainStyledAttributes (attrs, R.styleable.DRImageTextButton);
            mType = a.getInt(1, 0);
            setImageDrawable(a.getDrawable(0));
            setTitle(a.getString(2));
            mTvTitle.setTextSize(a.getInteger(3, 8));
            a.recycle();
        } else {
            // When created from code, the icon starts hidden and the title empty.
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
        return R.layout.dr_btn_image_text2;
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
        if (mTvTitle.getText() != null) {
            mTvTitle.requestLayout();
            // Searches for a title font size between half and all of the current size that fits
            // the new view size.
            TextUtil.binarySearchFontSize(mTvTitle,
                    CGSize.CGSizeMake(w, h),
                    0,
                    (int) mTvTitle.getTextSize() / 2,
                    (int) mTvTitle.getTextSize());
        }
    }

    public void setUserInfo(Object info) {
        this.mUserInfo = info;
    }

    public Object getUserInfo() {
        return this.mUserInfo;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        float alpha = (enable) ? 1.0f : VimoModuleConfig.Dim_Alpha;

        mIvIcon.setAlpha(alpha);
        mTvTitle.setAlpha(alpha);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTextSize(float fontSize) {
        mTvTitle.setTextSize(fontSize);
    }

    public void setFocus(boolean focus) {
        mFocus = focus;
        // Unlike DRImageTextButton, focus also tints the background image, not only the icon and
        // title.
        int color = (focus) ? -14237509 : -3092272;

        mIvBg.setColorFilter(color);
        mIvIcon.setColorFilter(color);
        mTvTitle.setTextColor(color);
    }

    public boolean isFocus() {
        return mFocus;
    }

    public void setImageResource(int resId) {
        // Ids of 0 or below hide the icon; the image is set only for positive ids.
        mIvIcon.setVisibility((resId > 0) ? View.VISIBLE : View.GONE);
        if (resId > 0) {
            mIvIcon.setImageResource(resId);
        }
    }
    public void setImageDrawable(Drawable drawable){
        mIvIcon.setImageDrawable(drawable);
        mIvIcon.setVisibility((drawable == null) ? View.GONE : View.VISIBLE);
    }

    public void setBgImageResource(int imageResID) {
        // Same rule for the background: 0, the Builder default, hides it.
        mIvBg.setVisibility((imageResID > 0) ? View.VISIBLE : View.GONE);
        if (imageResID > 0) mIvBg.setImageResource(imageResID);
    }

    public void setTextColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void showOverlayImage(boolean isShow) {
        // Changes visibility only; the image comes from setOverlayImageResID.
        mIvMarkIcon.setVisibility((isShow) ? View.VISIBLE : View.GONE);
    }

    public void setOverlayImageResID(int imageResID) {
        // Sets the image without touching visibility, so the mark stays as showOverlayImage last
        // left it.
        mIvMarkIcon.setImageResource(imageResID);
    }

    /**
     * Collects settings with chained calls and applies them in build. The defaults are an empty
     * title, white text of size 8, no icon, background image or overlay, and a transparent
     * background colour.
     */
    public static class Builder {
        private String title = "";
        private int textColor = Color.WHITE;
        private int textSize = 8;
        private int iconImageResID = 0;
        private int bgColor = Color.TRANSPARENT;
        private int bgImageResID = 0;
        private int overlayImageResID = 0;

        /**
         * Unless withSize is called, the button gets layout params of 0 by 0 pixels; pass the
         * ViewGroup.LayoutParams constants to match or wrap the parent.
         */
        private int width = 0;
        private int height = 0;

        private OnClickListener onClickListener = null;
        private Object tag = null;

        public Builder() {

        }

        public Builder withTitle(String title) {
            // A null title is stored as an empty string.
            this.title = (title == null)?"":title;
            return this;
        }

        public Builder withTextSize(int textSize) {
            // Applied through setTextSize(float), which TextView reads as sp.
            this.textSize = textSize;
            return this;
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withIconResID(int iconImageResID) {
            this.iconImageResID = iconImageResID;
            return this;
        }

        public Builder withBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder withBgResID(int bgImageResID) {
            this.bgImageResID = bgImageResID;
            return this;
        }

        public Builder withOverlayResID(int overlayImageResID) {
            this.overlayImageResID = overlayImageResID;
            return this;
        }

        public Builder withSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder withOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder withTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The new view first runs init without attributes, so each setter below overwrites that
         * empty state. The background colour goes on the frame itself, and the background image on
         * the inner image view in front of it.
         */
        public DRImageTextButton2 build(Context context) {
            DRImageTextButton2 button = new DRImageTextButton2(context);
            button.setLayoutParams(new ViewGroup.LayoutParams(this.width, this.height));
            button.setTitle(this.title);
            button.setTextColor(this.textColor);
            button.setTextSize(this.textSize);
            button.setImageResource(this.iconImageResID);
            button.setBackgroundColor(this.bgColor);
            button.setBgImageResource(this.bgImageResID);
            button.setOverlayImageResID(this.overlayImageResID);
            // The listener is on the whole frame, not on an inner child.
            button.setOnClickListener(onClickListener);
            // The tag lets one shared listener tell which button was clicked.
            button.setTag(tag);
            return button;
        }
    }
}
