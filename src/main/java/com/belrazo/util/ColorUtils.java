package com.belrazo.util;

import android.graphics.Color;
import android.text.TextUtils;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Parses a color string such as "#RRGGBB" or "#AARRGGBB"; an empty or malformed string gives
     * defaultColor.
     */
    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
