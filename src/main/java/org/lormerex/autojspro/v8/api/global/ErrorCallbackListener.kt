/*
 * Glide listener that reports a drawable load to a single Callback. It passes the Glide error on
 * failure and null on success. Both handlers return false, so Glide still updates the target view
 * either way.
 */
package org.lormerex.autojspro.v8.api.global

import android.graphics.drawable.Drawable
import util.Callback
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener

class ErrorCallbackListener(val callback: Callback<Throwable>) : RequestListener<Drawable> {
    override fun onLoadFailed(error: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        callback.call(error)
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        callback.call(null)
        return false
    }
}
