package com.pridavo.lormerex.runtime.api

import nu.pattern.OpenCV

object Images {
    @Volatile
    private var openCvLoaded = false

    /** Loads OpenCV's native library once. */
    @JvmStatic
    @Synchronized
    fun initOpenCvIfNeeded() {
        if (!openCvLoaded) {
            OpenCV.loadLocally()
            openCvLoaded = true
        }
    }
}
