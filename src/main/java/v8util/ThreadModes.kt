package v8util

/** The thread a Java call from a script runs on: the script's own, the main thread, or a coroutine with a promise. */
enum class ThreadModes { SYNC, MAIN, COROUTINE }

fun String.parseThreadMode(): ThreadModes = ThreadModes.valueOf(uppercase())
