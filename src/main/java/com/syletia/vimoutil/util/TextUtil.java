/*
 * Fits a TextView's text to a box. binarySearchFontSize narrows a pixel size range, testing each
 * candidate with fits, which lays the text out in a StaticLayout at that size and checks its line
 * count, line widths and height.
 */
package com.syletia.vimoutil.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class TextUtil {
    /**
     * Finds the largest text size in [minPx, maxPx] at which the text fits in bounds, applies it
     * to the view and returns it. maxLines 0 means any number of lines.
     */
    public static float binarySearchFontSize(TextView textView, CGSize bounds, int maxLines, int minPx, int maxPx) {
        CharSequence text = textView.getText();
        // The box is reduced by the view's padding, so a 100 px wide bound with 8 px padding on
        // each side lays out at 84 px.
        int width = (int) bounds.width - textView.getPaddingLeft() - textView.getPaddingRight();
        int height = (int) bounds.height - textView.getPaddingTop() - textView.getPaddingBottom();
        int low = minPx;
        int high = maxPx;
        // If no size fits, minPx is still applied.
        int best = minPx;
        if (text != null && text.length() > 0 && width > 0 && height > 0) {
            // Trial sizes are set on a copy, so the view's own paint changes only through
            // setTextSize.
            TextPaint paint = new TextPaint(textView.getPaint());
            while (low <= high) {
                // The unsigned shift halves the sum without int overflow. Example: for 10..40 it
                // tries 25, then 33 if 25 fits.
                int mid = (low + high) >>> 1;
                if (fits(text, paint, mid, width, height, maxLines)) {
                    best = mid;
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }
        } else {
            // With empty text, or no room left after padding, there is nothing to measure, so
            // maxPx is used.
            best = maxPx;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
        return best;
    }

    private static boolean fits(CharSequence text, TextPaint paint, int sizePx, int width, int height, int maxLines) {
        paint.setTextSize(sizePx);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(false).build();
        if (maxLines > 0 && layout.getLineCount() > maxLines)
            return false;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width)
                return false;
        }
        return layout.getHeight() <= height;
    }
}
