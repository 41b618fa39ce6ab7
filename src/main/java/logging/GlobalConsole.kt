package logging

import app.ConsoleHolder
import com.pridavo.lormerex.runtime.api.Console

/** Reaches the global console, for code without LormeRex at hand. */
class GlobalConsole {
    val console: Console
        get() = ConsoleHolder.instance.globalConsole!!

    companion object {
        @JvmField
        val instance = GlobalConsole()
    }
}
