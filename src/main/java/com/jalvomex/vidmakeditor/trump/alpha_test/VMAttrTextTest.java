/*
 * Manually exercises VMAttrText styling. Base values for color, font scale, stroke and shadow are
 * set with a null index list. Later calls with explicit character-index lists set values again for
 * chosen runs. Finally, text is inserted inside a styled region.
 */
package com.jalvomex.vidmakeditor.trump.alpha_test;

import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.VMTextEngine.VMTextAttribute;
import com.syletia.vimomodule.utils.ColorInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class VMAttrTextTest {

    private void testTextDecoData() {
        // This function is for manual test

        VMAttrText attText = new VMAttrText(new VMTextAttribute());
        // Character indices in this text: 0-4 "Ipsum", 5-7 three spaces, 8-12 "Lorem", 13 newline,
        // 14-18 "There", 20-22 "are", 24-27 "many", 29-33 "fools".
        attText.setText("Ipsum   Lorem\nThere are many fools.\nMore than words.");
        attText.setTextColor(null, ColorInfo.Companion.BLACK());
        attText.setFontScaleAt(null, 0.8f);
        attText.setStrokeWidth(null, 5.0f);
        attText.setStrokeColor(null, ColorInfo.Companion.GREEN());
        attText.setShadowColor(null, ColorInfo.Companion.RED());
        attText.setShadowOffset(null, 1.0f, 2.0f);
        attText.setShadowRadius(null, 3.0f);

        ArrayList<Integer> indices0 = new ArrayList<>(Arrays.asList(0,1,2,3,4));
        attText.setTextColor(indices0, ColorInfo.Companion.GRAY());
        attText.setFontScaleAt(indices0, 1.2f);

        // Index 7 is the last of the three spaces, so this run covers that space plus "Lorem".
        ArrayList<Integer> indices1 = new ArrayList<>(Arrays.asList(7,8,9,10,11,12));
        attText.setTextColor(indices1, ColorInfo.Companion.RED());
        attText.setFontScaleAt(indices1, 0.4f);
        attText.setShadowColor(indices1, ColorInfo.Companion.BLACK());

        // Indices 15 and 16 are the "he" inside "There".
        ArrayList<Integer> indices2 = new ArrayList<>(Arrays.asList(15,16));
        attText.setTextColor(indices2, ColorInfo.Companion.MAGENTA());
        attText.setFontScaleAt(indices2, 0.8f);
        attText.setShadowRadius(indices2, 5.0f);

        ArrayList<Integer> indices3 = new ArrayList<>(Arrays.asList(20,21,22));
        attText.setFontScaleAt(indices3, 1.8f);
        attText.setBGColor(indices3, ColorInfo.Companion.BLUE());
        attText.setTextColor(indices3, ColorInfo.Companion.GRAY());
        attText.setStrokeColor(indices3, ColorInfo.Companion.BLACK());
        // Each letter of "many" (24-27) gets its own color, and then 29-31 color the "foo" of
        // "fools" letter by letter.
        attText.setTextColor(new ArrayList<>(Arrays.asList(24)), ColorInfo.Companion.RED());
        attText.setTextColor(new ArrayList<>(Arrays.asList(25)), ColorInfo.Companion.YELLOW());
        attText.setTextColor(new ArrayList<>(Arrays.asList(26)), ColorInfo.Companion.GREEN());
        attText.setTextColor(new ArrayList<>(Arrays.asList(27)), ColorInfo.Companion.BLUE());
        attText.setTextColor(new ArrayList<>(Arrays.asList(29)), ColorInfo.Companion.MAGENTA());
        attText.setTextColor(new ArrayList<>(Arrays.asList(30)), ColorInfo.Companion.BLACK());
        attText.setTextColor(new ArrayList<>(Arrays.asList(31)), ColorInfo.Companion.CYAN());

        // Index 32 falls between "foo" and "ls", so the inserted words land inside a word whose
        // first three letters carry per-letter colors.
        attText.insertTextAt(32, "Many Many", null);
    }

}
