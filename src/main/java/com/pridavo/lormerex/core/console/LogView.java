/*
 * Hosts a log panel made of a toolbar and a file console view. The constructor inflates the layout
 * and wires the toolbar's search and log-level items to that console through ConsoleActions, while
 * this view handles every other menu click itself. An optional outside listener sees each click
 * first, and a true result from it skips the built-in handling. The clear action empties both the
 * global console and the view shown here. The open action hands the log file to other apps through
 * a provider authority built from the package name.
 */
package com.pridavo.lormerex.core.console;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ConsoleHolder;
import app.Ids;
import app.Layouts;
import app.Menus;

import util.FileUtils;

public final class LogView extends FrameLayout implements Toolbar.OnMenuItemClickListener {
    private MenuItem.OnMenuItemClickListener menuOnClickListener;
    /**
     * Maps a view id to the child found for it. A miss is not stored, so an id that is not found
     * is searched again on each call.
     */
    public Map<Integer, View> _$_findViewCache;

    public LogView(Context context) {
        this(context, null);
    }

    public LogView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The cache has to exist before the lookups below. Inflating with this view as root makes
        // the layout's views its children, which lets findViewById reach them.
        this._$_findViewCache = new LinkedHashMap<>();
        View.inflate(context, Layouts.log_view, this);
        ((Toolbar) _$_findCachedViewById(Ids.toolbar)).inflateMenu(Menus.menu_log_view);
        ((Toolbar) _$_findCachedViewById(Ids.toolbar)).setOnMenuItemClickListener(this);
        Object companion = ConsoleActions.Companion;
        FileConsoleView fileConsoleView = (FileConsoleView) _$_findCachedViewById(Ids.console);
        ConsoleActions consoleActions = new ConsoleActions(fileConsoleView);
        MenuItem searchItem = ((Toolbar) _$_findCachedViewById(Ids.toolbar)).getMenu().findItem(Ids.action_search);
        consoleActions.setUpSearchMenuItem(context, searchItem);
        MenuItem logLevelItem = ((Toolbar) _$_findCachedViewById(Ids.toolbar)).getMenu().findItem(Ids.action_switch_log_level);
        consoleActions.setupLogLevelMenuItem(context, logLevelItem);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // A listener set from outside gets the first chance; built-in handling runs only when it
        // is absent or returns false.
        MenuItem.OnMenuItemClickListener onMenuItemClickListener = this.menuOnClickListener;
        if (onMenuItemClickListener != null) {
            if (onMenuItemClickListener.onMenuItemClick(menuItem)) {
                return true;
            }
        }
        int itemId = menuItem.getItemId();
        if (itemId == Ids.action_clear_log_file) {
            // Both the global console and this view's console are cleared, so the shown text
            // matches the emptied log.
            ConsoleHolder.instance.globalConsole.clear();
            ((FileConsoleView) _$_findCachedViewById(Ids.console)).clear();
            return true;
        } else if (itemId != Ids.action_open_by_other_apps) {
            return false;
        } else {
            Context context = getContext();
            String logFilePath = GlobalConsole.getLogFilePath();
            StringBuilder sb = new StringBuilder();
            Context packageContext = getContext();
            // The authority is the package name with ".fileprovider" appended; for example,
            // package a.b gives a.b.fileprovider.
            FileUtils.openByOtherApps(context, logFilePath, sb.append(packageContext != null ? packageContext.getPackageName() : null).append(".fileprovider").toString());
            return true;
        }
    }

    /**
     * Dropping the cache makes the next lookup of each id call findViewById again.
     */
    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    /**
     * Returns the cached view when there is one. Otherwise it searches the children and caches
     * only a non-null result.
     */
    public View _$_findCachedViewById(int i) {
        View findViewById;
        Map<Integer, View> map = this._$_findViewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null && (findViewById = findViewById(i)) != null) {
            map.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    public final MenuItem.OnMenuItemClickListener getMenuOnClickListener() {
        return this.menuOnClickListener;
    }

    public final void setMenuOnClickListener(MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
        this.menuOnClickListener = onMenuItemClickListener;
    }
}
