/*
 * Shows a still-image overlay: setDecoData swaps in a fresh full-size ImageView, and invalidate
 * pushes the data's bitmap into it on the calling thread each time it runs.
 */
package com.syletia.vimomodule.deco.Overlay.pip;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;

public class PIPImageDeco extends OverlayDeco {

    protected ImageView mImageView;

    public PIPImageDeco(Context context) {
        super(context);
    }

    public PIPImageData getPIPImageData() {
        return (PIPImageData) this.getDecoData();
    }

    @Override
    public void setDecoData(OverlayDecoData decoData) {
        super.setDecoData(decoData);

        if (mImageView != null) {
            mDecoView.removeView(mImageView);
            mImageView = null;
        }

        // Null data leaves the deco with no image view.
        if (decoData == null) return;

        mImageView = new ImageView(mContext);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        mDecoView.addView(mImageView);

        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // There is nothing to draw into or from until setDecoData has supplied data.
        if (mImageView == null || getPIPImageData() == null) return;
        mImageView.setImageBitmap(getPIPImageData().getBitmap());
    }
}
