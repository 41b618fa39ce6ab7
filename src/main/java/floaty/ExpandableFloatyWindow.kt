/*
 * Shows a ConsoleFloaty's expanded view as an overlay window. onCreate sizes the window to the
 * floaty's initial width and height, anchors it top-start, inflates the view, builds the window
 * bridge and then adds the view to the manager. close removes the view and unregisters the window
 * from FloatyService. Subclasses can supply their own bridge through onCreateWindowBridge.
 */
package floaty

import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.pridavo.enhancedfloaty.FloatyService
import com.pridavo.lormerex.core.console.ConsoleFloaty
import overlay.WindowTypes

/** A floating window showing its floaty's expanded view. */
open class ExpandableFloatyWindow(private val floaty: ConsoleFloaty) : FloatWindow {
    private var manager: WindowManager? = null
    private var view: View? = null
    /**
     * This is assigned in onCreate, so reading it before onCreate throws.
     */
    lateinit var windowBridge: WindowBridge
        private set

    override fun onCreate(service: FloatyService, manager: WindowManager) {
        // FLAG_NOT_FOCUSABLE lets key input keep going to whatever is beneath the window.
        val params = WindowManager.LayoutParams(
            floaty.initialWidth, floaty.initialHeight, WindowTypes.overlayType(),
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        // Anchoring at top-start makes the x and y that the bridge sets into offsets from the
        // screen's top-left corner.
        params.gravity = Gravity.TOP or Gravity.START
        val view = floaty.inflateExpandedView(service, this)
        // Manager and view must be stored before onCreateWindowBridge runs, because the default
        // bridge reads both with !!.
        this.manager = manager
        this.view = view
        windowBridge = onCreateWindowBridge(params)
        manager.addView(view, params)
    }

    open fun onCreateWindowBridge(params: WindowManager.LayoutParams): WindowBridge =
        WindowBridge.DefaultImpl(params, manager!!, view!!)

    fun expand() {
        view?.visibility = View.VISIBLE
    }

    override fun close() {
        manager?.removeView(view)
        FloatyService.removeWindow(this)
    }
}
