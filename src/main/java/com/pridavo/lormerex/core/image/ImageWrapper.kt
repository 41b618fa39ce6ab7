package com.pridavo.lormerex.core.image

import android.media.Image

/** An image of the screen: the captured media image when there is one, and its size. */
class ImageWrapper(val mediaImage: Image?, val width: Int, val height: Int) {
    /** The captured image's one RGBA plane. */
    val plane: Image.Plane
        get() = mediaImage!!.planes[0]
}
