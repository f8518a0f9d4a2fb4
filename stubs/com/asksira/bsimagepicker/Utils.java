package com.asksira.bsimagepicker;

import android.content.res.Resources;

/** Stand-in for the image picker's size helper: dp2px(dp) gives pixels on this screen. */
public class Utils {

    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
