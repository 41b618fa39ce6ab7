/*
 * Builds the floating console's expanded view for one console and keeps the title and initial size
 * the window is set up with. A title set before inflation is kept and applied when the view is
 * built.
 */
package com.pridavo.lormerex.core.console

import android.view.View
import android.view.WindowManager
import com.pridavo.enhancedfloaty.FloatyService
import floaty.ExpandableFloatyWindow

/** The floating console's content: a ConsoleView of the console, under its title. */
class ConsoleFloaty(private val console: UiConsole) {
    private var title: CharSequence? = null
    var initialWidth = WindowManager.LayoutParams.WRAP_CONTENT
        private set
    var initialHeight = WindowManager.LayoutParams.WRAP_CONTENT
        private set
    var expandedView: ConsoleView? = null
        private set

    fun setTitle(title: CharSequence?) {
        this.title = title
        // Posted to the view's thread so setTitle may be called from another thread; the view is
        // read again inside the post.
        expandedView?.post { expandedView?.setTitle(title) }
    }

    fun setInitialMeasure(width: Int, height: Int) {
        initialWidth = width
        initialHeight = height
    }

    fun inflateExpandedView(service: FloatyService, window: ExpandableFloatyWindow): View {
        val view = ConsoleView(service)
        view.setTitle(title)
        // Registers the view with the console; ConsoleImpl replays its kept lines into it at this
        // point.
        view.setConsole(console)
        expandedView = view
        return view
    }
}
