package com.pridavo.lormerex.core.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Posts to the main thread, and shows toasts from any thread. */
class UiHandler(val context: Context) : Handler(Looper.getMainLooper()) {
    fun toast(resId: Int) {
        post { Toast.makeText(context, resId, Toast.LENGTH_SHORT).show() }
    }
}
