/*
 * Picks the source by prefix: "@drawable/" looks up a drawable resource in the app's package, "#"
 * builds a solid ColorDrawable, and anything else is loaded as an image file.
 */
package com.pridavo.lormerex.core.ui.inflater;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pridavo.lormerex.core.ui.inflater.util.Colors;

/** Turns a script's resource text into resources: a drawable from "@drawable/name", a colour, or a file. */
public class ResourceParser {
    public Drawable parseDrawable(View view, String value) {
        Context context = view.getContext();
        if (value.startsWith("@drawable/")) {
            int id = context.getResources().getIdentifier(value.substring("@drawable/".length()), "drawable", context.getPackageName());
            // getIdentifier returns 0 when there is no such drawable, as for "@drawable/missing".
            if (id == 0) {
                throw new IllegalArgumentException("no drawable " + value);
            }
            return context.getDrawable(id);
        }
        if (value.startsWith("#")) {
            return new ColorDrawable(Colors.parse(view, value));
        }
        String path = value.startsWith("file://") ? value.substring("file://".length()) : value;
        Drawable drawable = Drawable.createFromPath(path);
        // createFromPath gives null when the file is missing or cannot be decoded.
        if (drawable == null) {
            throw new IllegalArgumentException("cannot load drawable " + value);
        }
        return drawable;
    }
}
