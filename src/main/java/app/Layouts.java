/*
 * Gives the log view layout's resource id a short name.
 */
package app;

import xyz.anye.yuanshen.R;

public final class Layouts {
    public static final int log_view = R.layout.log_view;

    private Layouts() {
    }
}
