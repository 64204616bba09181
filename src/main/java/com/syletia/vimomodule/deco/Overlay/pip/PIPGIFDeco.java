/*
 * Shows a GIF overlay in a full-size ImageView and decodes frames off the UI thread. update and
 * invalidate record the wanted GIF time and post a job to a shared draw queue; the job takes the
 * latest time, decodes that frame and posts the bitmap back to the view. Requests that pile up
 * before the queue runs collapse into one draw.
 */
package com.syletia.vimomodule.deco.Overlay.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimoutil.thread.DispatchQueue;

public class PIPGIFDeco extends OverlayDeco {

    protected ImageView mImageView;

    public PIPGIFDeco(Context context) {
        super(context);
    }

    public PIPGIFData getPIPGIFData() {
        return (PIPGIFData) this.getDecoData();
    }

    @Override
    public void setDecoData(OverlayDecoData decoData) {
        super.setDecoData(decoData);

        if (mImageView != null) {
            mDecoView.removeView(mImageView);
            mImageView = null;
        }

        if (decoData == null) return;

        mImageView = new ImageView(mContext);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // -1 is MATCH_PARENT in both directions, so the image fills the deco view.
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        mDecoView.addView(mImageView);

        update();
    }

    @Override
    public void update() {
        super.update();

        // A frame is requested only while the current time lies inside the overlay's time range.
        if (getPIPGIFData() != null && getPIPGIFData().containsTime(mCurrentTime)) {
            enqueueUpdateTime(getPIPGIFData().getGIFTime(mCurrentTime));
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();

        if (getPIPGIFData() != null && getPIPGIFData().containsTime(mCurrentTime)) {
            enqueueUpdateTime(getPIPGIFData().getGIFTime(mCurrentTime));
        }
    }

    /**
     * A single static queue shared by every GIF deco.
     */
    private static final DispatchQueue gDrawQueue = new DispatchQueue("GIFDrawQueue", null);
    private int mNextGIFTime;

    private synchronized void enqueueUpdateTime(int gifTime) {
        // Overwrites any pending time, so only the newest request gets drawn.
        mNextGIFTime = gifTime;
        gDrawQueue.postRunnable(() -> {
            updateGIFFrame();
        });
    }

    private synchronized int dequeueUpdateTime () {
        int gifTime = mNextGIFTime;
        // Resetting to -1 makes later jobs for the same request find nothing; for example, times
        // 100 then 200 queued before the first job runs draw 200 once, and the second job returns.
        mNextGIFTime = -1;
        return gifTime;
    }

    private void updateGIFFrame() {
        if (getPIPGIFData() == null) return;
        final int gifTime = dequeueUpdateTime();
        if (gifTime < 0) return;

        final PIPGIFData data = getPIPGIFData();
        // Captured so the UI-thread post can tell whether this view has since been replaced.
        final ImageView imageView = mImageView;
        if (data == null || imageView == null) return;
        final Bitmap frame = data.getFrameAtTime(gifTime);
        imageView.post(() -> {
            // Skips the bitmap if setDecoData swapped the view in the meantime.
            if (imageView == mImageView) imageView.setImageBitmap(frame);
        });
    }
}
