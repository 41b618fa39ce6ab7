package org.lormerex.autojspro.v8.api.global

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget

/** Hands a loaded bitmap to the script's callback, and sets the drawable it returns as the view's background. */
class BitmapTarget(
    view: View,
    private val callback: (resource: Bitmap?, error: Throwable?) -> Drawable?,
) : CustomViewTarget<View, Bitmap>(view) {
    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
        view.background = callback(resource, null) ?: BitmapDrawable(view.resources, resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        view.background = placeholder
    }
}

/** Hands a loaded drawable to the script's callback, and sets the drawable it returns as the view's background. */
class DrawableTarget(
    view: View,
    private val callback: (resource: Drawable?, error: Throwable?) -> Drawable?,
) : CustomViewTarget<View, Drawable>(view) {
    override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
        view.background = callback(resource, null) ?: resource
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        view.background = placeholder
    }
}
