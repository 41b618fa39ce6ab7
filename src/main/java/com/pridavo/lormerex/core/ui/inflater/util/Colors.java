package com.pridavo.lormerex.core.ui.inflater.util;

import android.graphics.Color;
import android.view.View;

public final class Colors {
    private Colors() {
    }

    /** "#rgb", "#rrggbb", "#aarrggbb" or a colour name such as "red"; throws IllegalArgumentException otherwise. */
    public static int parse(View view, String color) {
        if (color.length() == 4 && color.charAt(0) == '#') {
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
        }
        return Color.parseColor(color);
    }
}
