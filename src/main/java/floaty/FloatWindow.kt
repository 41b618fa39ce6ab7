package floaty

import android.view.WindowManager
import com.pridavo.enhancedfloaty.FloatyService

/** A window that FloatyService shows over other apps. */
interface FloatWindow {
    fun onCreate(service: FloatyService, manager: WindowManager)

    fun close()
}
