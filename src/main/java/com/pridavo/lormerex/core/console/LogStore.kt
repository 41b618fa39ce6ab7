package com.pridavo.lormerex.core.console

import java.util.Collections

/** The lines written to the log in this process, in memory. */
class LogStore {
    val logs: MutableList<String> = Collections.synchronizedList(ArrayList())

    companion object {
        @JvmField
        val instance = LogStore()
    }
}
