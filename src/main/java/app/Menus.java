/*
 * Gives the log view's menu resource id a short name.
 */
package app;

import xyz.anye.yuanshen.R;

public final class Menus {
    public static final int menu_log_view = R.menu.menu_log_view;

    private Menus() {
    }
}
