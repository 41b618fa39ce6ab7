package widget

import android.content.Context
import android.view.MenuItem
import android.widget.SearchView

/** A menu item whose action view is a SearchView; each change of its text goes to the query callback. */
open class SearchViewItem(context: Context, val menuItem: MenuItem) : SearchView.OnQueryTextListener {
    private var queryCallback: ((String?) -> Unit)? = null

    init {
        (menuItem.actionView as SearchView).setOnQueryTextListener(this)
    }

    fun setQueryCallback(callback: (String?) -> Unit) {
        queryCallback = callback
    }

    protected fun query(text: String?) {
        queryCallback?.invoke(text)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        query(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        query(newText)
        return true
    }
}
