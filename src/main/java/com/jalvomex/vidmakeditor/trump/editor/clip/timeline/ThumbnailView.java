/*
 * Shows one thumbnail tile in a clip's timeline row as a plain image view. TimelineView creates,
 * fills and removes these tiles. The time field is public for callers to set, and destroy does
 * nothing, so removing a tile only detaches it.
 */
package com.jalvomex.vidmakeditor.trump.editor.clip.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syletia.vimoutil.time.CMTime;

public class ThumbnailView extends AppCompatImageView {

    public CMTime time;

    public ThumbnailView(Context context) {
        super(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThumbnail(Bitmap bmp) {
        setImageBitmap(bmp);
    }

    public void destroy() {

    }
}
