package com.pridavo.lormerex

import android.app.Activity
import com.pridavo.bundle.Lifecycle

class AppUtils {
    /** The app's activity on top, or null when none is resumed. */
    fun getTopActivity(): Activity? = Lifecycle.topActivity
}
