/*
 * Registers itself as the menu item's expand listener; both expanding and collapsing are allowed,
 * and a collapse runs query(null) so the search no longer narrows the log.
 */
package com.pridavo.lormerex.core.console

import android.content.Context
import android.view.MenuItem
import widget.SearchViewItem

/** The log's search item: closing the search shows every line again. */
class SearchMenuItemAction(context: Context, menuItem: MenuItem, val actions: ConsoleActions) :
    SearchViewItem(context, menuItem), MenuItem.OnActionExpandListener {

    init {
        menuItem.setOnActionExpandListener(this)
    }

    override fun onMenuItemActionExpand(item: MenuItem) = true

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        query(null)
        return true
    }
}
