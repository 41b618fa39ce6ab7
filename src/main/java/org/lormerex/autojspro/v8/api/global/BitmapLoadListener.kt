package org.lormerex.autojspro.v8.api.global

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import h0.s_2
import x0.e_2

class BitmapLoadListener(
    val callback: (resource: Bitmap?, error: Throwable?) -> Drawable?
) : e_2<Bitmap> {
    override fun a(error: s_2?) {
        callback.invoke(
            null,
            error
        )
    }

    override fun b(resource: Bitmap?) {
    }
}
