/*
 * Each printed line goes to the parent console, into an in-memory list, and to the attached view
 * through the UI handler. Attaching a view replays the whole list first, so a window opened late
 * still shows earlier output.
 */
package com.pridavo.lormerex.core.console

import com.pridavo.lormerex.core.util.UiHandler
import com.pridavo.lormerex.runtime.api.Console
import java.lang.ref.WeakReference

/** A script's console: keeps its lines for the floating console's view, and mirrors them to the global console. */
class ConsoleImpl(private val uiHandler: UiHandler, globalConsole: Console?) : UiConsole(uiHandler, globalConsole) {
    private val logs = ArrayList<CharSequence>()
    /**
     * Weak, so the console does not keep a closed window's view alive.
     */
    private var view: WeakReference<ConsoleView>? = null

    override fun println(level: Int, charSequence: CharSequence): String? {
        super.println(level, charSequence)
        // The list is locked because scripts print from their own threads while the UI thread
        // replays it.
        synchronized(logs) { logs.add(charSequence) }
        uiHandler.post { view?.get()?.appendLine(charSequence) }
        return null
    }

    override fun clear() {
        super.clear()
        synchronized(logs) { logs.clear() }
    }

    override fun setConsoleView(consoleView: ConsoleView) {
        synchronized(logs) { logs.forEach { consoleView.appendLine(it) } }
        view = WeakReference(consoleView)
        super.setConsoleView(consoleView)
    }
}
