/*
 * Glide listener for bitmap loads that passes only failures to the script callback, as a null
 * bitmap plus the Glide error. onResourceReady never calls the callback. Both handlers return
 * false, so Glide still notifies the request's target.
 */
package org.lormerex.autojspro.v8.api.global

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener

class BitmapLoadListener(
    val callback: (resource: Bitmap?, error: Throwable?) -> Drawable?
) : RequestListener<Bitmap> {
    override fun onLoadFailed(error: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        callback.invoke(
            null,
            error
        )
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        return false
    }
}
