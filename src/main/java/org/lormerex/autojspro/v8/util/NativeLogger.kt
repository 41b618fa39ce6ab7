package org.lormerex.autojspro.v8.util

/** Where the native engine's own output (Node.js's stdout and stderr) goes. */
object NativeLogger {
    interface Logger {
        fun error(message: String)

        fun log(message: String)
    }

    @Volatile
    private var logger: Logger? = null

    @JvmStatic
    fun setLogger(logger: Logger) {
        this.logger = logger
    }

    @JvmStatic
    fun error(message: String) {
        logger?.error(message) ?: System.err.println(message)
    }

    @JvmStatic
    fun log(message: String) {
        logger?.log(message) ?: println(message)
    }
}
