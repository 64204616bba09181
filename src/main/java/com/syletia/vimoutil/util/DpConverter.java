package com.syletia.vimoutil.util;

import android.content.res.Resources;

public class DpConverter {
    /**
     * Uses the system display metrics, so it works from static initialisers before any context
     * exists.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
