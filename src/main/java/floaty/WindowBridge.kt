/*
 * Moves an overlay window by writing x and y into its layout params and handing them back to the
 * window manager.
 */
package floaty

import android.view.View
import android.view.WindowManager

/** Moves a floating window's view in the window manager. */
interface WindowBridge {
    fun updatePosition(x: Int, y: Int)

    class DefaultImpl(
        private val params: WindowManager.LayoutParams,
        private val manager: WindowManager,
        private val view: View,
    ) : WindowBridge {
        override fun updatePosition(x: Int, y: Int) {
            params.x = x
            params.y = y
            // Changing the params alone does not move the window; the view moves only when the
            // manager lays it out again.
            manager.updateViewLayout(view, params)
        }
    }
}
