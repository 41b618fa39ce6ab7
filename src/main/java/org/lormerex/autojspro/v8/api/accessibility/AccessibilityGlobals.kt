package org.lormerex.autojspro.v8.api.accessibility

import androidx.annotation.Keep
import org.lormerex.autojspro.v8.PlutoJS

/** What a script uses of the accessibility service (a device part): its gesture callbacks. */
@Keep
class AccessibilityGlobals(private val plutoJS: PlutoJS) {
    fun gestureResultCallback(callback: IGestureResultCallback) = GestureResultCallback(callback)
}
