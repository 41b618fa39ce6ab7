package com.pridavo.bundle

/** Watches the app's memory; the system's low-memory calls make it give memory back. */
object MemoryMonitor {
    fun trim() {
        System.gc()
    }
}
