package com.pridavo.lormerex.core.floaty

import floaty.WindowBridge

/** A window bridge that outlives its window: a move after the view is gone is ignored. */
class SafeWindowBridge(private val bridge: WindowBridge) : WindowBridge {
    override fun updatePosition(x: Int, y: Int) {
        try {
            bridge.updatePosition(x, y)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
}
