/*
 * Turns dimension text into pixels for the given view's screen. parseToPixel matches the text
 * against one pattern, maps its unit to a TypedValue unit and lets TypedValue.applyDimension scale
 * the number by the view's display metrics. parseToIntPixel rounds that result, and text that
 * doesn't match raises DimensionFormatException.
 */
package com.pridavo.lormerex.core.ui.inflater.util;

import android.util.TypedValue;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Dimensions such as "10dp", "12sp" or "3px" (px, dp, dip, sp, pt, in, mm), in the view's pixels. */
public final class Dimensions {
    public static final class DimensionFormatException extends RuntimeException {
        public DimensionFormatException(String dimension) {
            super("not a dimension: " + dimension);
        }
    }

    /**
     * Spaces may surround the number and unit, and the number may be negative or start with its
     * dot, so " -.5 dp " matches while "10" with no unit does not.
     */
    private static final Pattern DIMENSION = Pattern.compile("^\\s*(-?[0-9]*\\.?[0-9]+)\\s*(px|dp|dip|sp|pt|in|mm)\\s*$");

    private Dimensions() {
    }

    public static float parseToPixel(String dimension, View view) {
        Matcher matcher = DIMENSION.matcher(dimension);
        if (!matcher.matches()) {
            throw new DimensionFormatException(dimension);
        }
        int unit;
        switch (matcher.group(2)) {
            case "px": unit = TypedValue.COMPLEX_UNIT_PX; break;
            case "sp": unit = TypedValue.COMPLEX_UNIT_SP; break;
            case "pt": unit = TypedValue.COMPLEX_UNIT_PT; break;
            case "in": unit = TypedValue.COMPLEX_UNIT_IN; break;
            case "mm": unit = TypedValue.COMPLEX_UNIT_MM; break;
            // Both dp and dip land here, since the pattern admits no other unit.
            default: unit = TypedValue.COMPLEX_UNIT_DIP;
        }
        return TypedValue.applyDimension(unit, Float.parseFloat(matcher.group(1)), view.getResources().getDisplayMetrics());
    }

    public static int parseToIntPixel(String dimension, View view) {
        // Math.round takes halves upward, so 10.5 gives 11 and -10.5 gives -10.
        return Math.round(parseToPixel(dimension, view));
    }
}
