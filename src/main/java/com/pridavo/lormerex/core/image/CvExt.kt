package com.pridavo.lormerex.core.image

import nativelib.NativeLibraries
import org.opencv.core.Point

/** The colour search on OpenCV Mats, in the app's native library. */
object CvExt {
    @Volatile
    private var loaded = false

    /** Loads the native library once. */
    @JvmStatic
    @Synchronized
    fun init() {
        if (!loaded) {
            NativeLibraries.loader("cvext")
            loaded = true
        }
    }

    @JvmStatic
    external fun nativeFindColorOfMat(
        mat: Long, color: Int, threshold: Int,
        rectLeft: Int, rectTop: Int, rectRight: Int, rectBottom: Int,
    ): Point?

    @JvmStatic
    external fun nativeFindMultiColorsOfMat(
        mat: Long, color: Int, points: IntArray,
        rectLeft: Int, rectTop: Int, rectRight: Int, rectBottom: Int,
        direction: Int, same: Int, threshold: Int,
    ): Point?
}
