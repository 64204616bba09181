package com.syletia.vimoutil.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class LabelGenerator {
    public static final int MODE_CENTER = 0;

    /**
     * Renders the text into a width x height bitmap. The text size starts at textSizePx and
     * shrinks until the text fits in numOfLines lines (-1 = any) and in the height. Mode 0 centres
     * the text both ways; any other mode aligns it left, still centred vertically.
     */
    public static Bitmap createLabelBitmap(String text, Typeface typeface, int numOfLines, int color,
                                           int width, int height, int mode, int textSizePx) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (text == null || text.isEmpty() || width <= 0 || height <= 0)
            return bitmap;

        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(color);

        Layout.Alignment alignment = mode == MODE_CENTER ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
        StaticLayout layout = null;
        for (int size = Math.max(1, textSizePx); size >= 1; size--) {
            paint.setTextSize(size);
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(alignment).setIncludePad(false).build();
            boolean linesFit = numOfLines < 0 || layout.getLineCount() <= numOfLines;
            if (linesFit && layout.getHeight() <= height)
                break;
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        return bitmap;
    }
}
