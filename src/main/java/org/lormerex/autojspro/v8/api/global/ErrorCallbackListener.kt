package org.lormerex.autojspro.v8.api.global

import android.graphics.drawable.Drawable
import callbacks.Callback
import h0.s_2
import x0.e_2

class ErrorCallbackListener(val callback: Callback<Throwable>) : e_2<Drawable> {
    override fun a(error: s_2?) {
        callback.call(error)
    }

    override fun b(resource: Drawable?) {
        callback.call(null)
    }
}
