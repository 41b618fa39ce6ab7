package com.pridavo.lormerex.core.image

import org.opencv.core.Point

/** The colour search on OpenCV Mats, in the app's native library. */
object CvExt {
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
