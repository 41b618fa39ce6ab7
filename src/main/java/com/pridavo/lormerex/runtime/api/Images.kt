package com.pridavo.lormerex.runtime.api

import com.pridavo.lormerex.core.image.CvExt
import nu.pattern.OpenCV

object Images {
    @Volatile
    private var openCvLoaded = false

    /** Loads OpenCV's native library, and the app's colour search on its Mats, once. */
    @JvmStatic
    @Synchronized
    fun initOpenCvIfNeeded() {
        if (!openCvLoaded) {
            OpenCV.loadLocally()
            CvExt.init()
            openCvLoaded = true
        }
    }
}
