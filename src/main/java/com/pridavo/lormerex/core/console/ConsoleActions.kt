/*
 * Filters the lines shown in a FileConsoleView by a minimum log level and a case-insensitive
 * search text, and installs that filter on the console as soon as the object is built. A spinner
 * menu item sets the level, and a search menu item passes its text in through a callback. Both
 * inputs write the two volatile fields that filterLog reads, then call console.reload() so the
 * filter is applied again.
 */
package com.pridavo.lormerex.core.console

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.pridavo.lormerex.core.console.FileConsoleViewKt.toAndroidLogString
import androidx.core.util.Predicate
import org.apache.log4j.Level
import res.R
import widget.SearchViewItem
import java.util.Arrays

class ConsoleActions(val console: FileConsoleView){

    /**
     * Starts at TRACE, the lowest entry in logLevels, so no item is dropped by level until the
     * spinner changes it.
     */
    @Volatile
    private var logLevel: Level = Level.TRACE
    @Volatile
    private var queryString: String? = null

    init {
        // Because the filter is set here, every later reload reads the current logLevel and
        // queryString.
        console.setLogFilter(object: Predicate<FileConsoleView.LogItem>{
            override fun test(item: FileConsoleView.LogItem): Boolean {
                return filterLog(item)
            }
        })
    }

    private fun filterLog(item: FileConsoleView.LogItem): Boolean {
        // Only items at or above the selected level pass, optionally filtered by the query
        if (item.level.isGreaterOrEqual(logLevel)) {
            val q1 = queryString
            // For example, the query "err" matches the content "Error opening file" because
            // ignoreCase is set.
            return q1 == null || item.content.contains(q1, ignoreCase = true)
        }
        return false
    }

    fun setUpSearchMenuItem(context: Context, searchMenuItem: MenuItem): SearchViewItem {
        val searchView = SearchMenuItemAction(context, searchMenuItem, this)
        searchView.setQueryCallback { applySearchQuery(it) }
        return searchView
    }

     fun setupLogLevelMenuItem(context: Context, item: MenuItem){
        // The cast throws if the item's action view is not a Spinner.
        val spinner: Spinner = item.getActionView() as Spinner
        spinner.setPopupBackgroundDrawable(ColorDrawable(0xff333333.toInt()))
        val adapter = ArrayAdapter<String>(
            context,
            R.layout.spinner_dropdown_item,
            ArrayList(
                Arrays.asList(
                    *Array(logLevels.size) { toAndroidLogString(logLevels[it]) }
                )
            )
        )
        spinner.adapter = adapter
        // Position 0 is TRACE, which matches the default logLevel.
        spinner.setSelection(0)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {
                logLevel = logLevels[i]
                console.reload()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }
    }

    private fun applySearchQuery(newText: String?) {
        updateQuery(newText)
    }

    private fun updateQuery(queryString: String?) {
        if (this.queryString == queryString) {
            return
        }
        // Null and empty both mean no query: a switch between them changes nothing
        if (queryString.isNullOrEmpty() && this.queryString.isNullOrEmpty()) {
            return
        }

        // An empty string may be stored here, and it still passes every item, because contains("")
        // is always true.
        this.queryString = queryString
        console.reload()
    }


    companion object {
        /**
         * The levels run in rising severity, and each array index doubles as its spinner position.
         */
        val logLevels = arrayOf(
            Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL
        )
    }
}
