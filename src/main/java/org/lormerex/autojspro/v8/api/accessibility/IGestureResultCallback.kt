package org.lormerex.autojspro.v8.api.accessibility

import android.accessibilityservice.GestureDescription

/** A script's callback for the end of a gesture it dispatched. */
interface IGestureResultCallback {
    fun onCompleted(gestureDescription: GestureDescription)

    fun onCancelled(gestureDescription: GestureDescription)
}
