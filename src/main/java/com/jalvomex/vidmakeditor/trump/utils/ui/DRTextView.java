/*
 * TextView whose every constructor ends by setting the app default typeface from
 * FontManager.shared(). This runs after super construction, so it replaces any typeface set
 * through XML attributes.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;

public class DRTextView extends AppCompatTextView {
    public DRTextView(Context context) {
        super(context);

        init();
    }

    public DRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DRTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Subclasses can override this to change the font; it runs from each constructor.
     */
    protected void init() {
        this.setTypeface(FontManager.shared().getAppDefaultTypeface());
    }
}
