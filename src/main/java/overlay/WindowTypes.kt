package overlay

import android.view.WindowManager

object WindowTypes {
    /** The window type of views shown over other apps. */
    @JvmStatic
    fun overlayType(): Int = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
}
