package com.pridavo.lormerex.core.inputevent

/**
 * Observes the device's key events, which only the accessibility service reports (a device part,
 * not on this host): nothing to set up here.
 */
object GlobalKeyObserver {
    fun initIfNeeded() {
    }
}
