package app

import com.pridavo.lormerex.core.console.GlobalConsole

/** Holds the global console that LormeRex made, for code without LormeRex at hand. */
class ConsoleHolder {
    @JvmField
    var globalConsole: GlobalConsole? = null

    companion object {
        @JvmField
        val instance = ConsoleHolder()
    }
}
