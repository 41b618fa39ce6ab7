package app;

import xyz.anye.yuanshen.R;

/** The app's view and menu item ids, under the names that the code uses. */
public final class Ids {
    public static final int toolbar = R.id.toolbar;
    public static final int console = R.id.console;
    public static final int action_search = R.id.action_search;
    public static final int action_switch_log_level = R.id.action_switch_log_level;
    public static final int action_clear_log_file = R.id.action_clear_log_file;
    public static final int action_open_by_other_apps = R.id.action_open_by_other_apps;

    private Ids() {
    }
}
