/*
 * Builds a native color-lookup structure from a captured screen image and runs color searches over
 * it through JNI. reset builds the mapping once per captured Image and keeps its handle in
 * nativePtr, along with the image width and height. Each find method turns an optional Rect into
 * left, right, top and bottom bounds, using the whole image when the Rect is null, and passes them
 * with the handle to native code. recycle frees the handle and sets it to zero, and every find
 * call then throws until reset builds a new mapping.
 */
package com.pridavo.lormerex.core.image

import android.media.Image
import android.os.SystemClock
import java.nio.ByteBuffer
import org.opencv.core.Point
import org.opencv.core.Rect

class ColorMapping {

    /**
     * The Image the current mapping was built from; reset compares against it to decide whether to
     * skip a rebuild.
     */
    private var mediaImage: Image? = null
    private var width: Int = 0
    private var height: Int = 0

    @Volatile
    private var nativePtr: Long = 0

    constructor()

    constructor(image: ImageWrapper) {
        reset(image)
    }

    @Synchronized
    fun recycle() {
        // The zero check makes a second recycle call do nothing instead of freeing the same handle
        // twice.
        if (nativePtr != 0L) {
            nativeDeleteColorMapping(nativePtr)
            nativePtr = 0
        }
    }

    @JvmOverloads
    fun findAllPointsForColor(
        color: Int,
        threshold: Int,
        rect: Rect? = null
    ): Array<Point> {
        ensureNotRecycled()
        val l = rect?.x ?: 0
        val mapWidth = rect?.width ?: width
        val t = rect?.y ?: 0
        val mapHeight = rect?.height ?: height
        // threshold.toByte() keeps only the low 8 bits, so 200 arrives as -56; a Rect at x=10 with
        // width=20 gives l=10 and r=30.
        return nativeFindAllPointsForColor(
            nativePtr,
            color,
            threshold.toByte(),
            l,
            l + mapWidth,
            t,
            t + mapHeight
        )
    }

    private fun ensureNotRecycled() {
        if (nativePtr == 0L) {
            throw IllegalStateException("ColorMapping has been recycled")
        }
    }

    @JvmOverloads
    fun findColor(
        color: Int,
        threshold: Int,
        region: Rect? = null
    ): Point? {
        SystemClock.elapsedRealtime()
        ensureNotRecycled()
        val l = region?.x ?: 0
        val mapWidth = region?.width ?: width
        val t = region?.y ?: 0
        val mapHeight = region?.height ?: height
        val r = l + mapWidth
        val b = t + mapHeight
        val roi = nativeFindColor(nativePtr, color, threshold.toByte(), l, r, t, b)
        return roi
    }

    private fun buildColorMapping(image: ImageWrapper): Long {
        // Only images that carry a mediaImage are accepted; anything else throws
        // IllegalArgumentException.
        if (image.mediaImage == null) {
            throw IllegalArgumentException("Only supports build color mapping of image from captureScreen()")
        }
        val plane0 = image.plane
        val buffer = plane0.buffer
        // Rewinds the buffer so the native side starts reading at the first byte, whatever the
        // earlier reads left behind.
        buffer.position(0)
        val rowStride = plane0.rowStride
        val pixStride = plane0.pixelStride
        // Row and pixel strides let the native code step over any padding between rows and between
        // pixels.
        return nativeBuildColorMapping(buffer, image.width, image.height, rowStride, pixStride)
    }

    fun findMultiColors(
        firstColor: Int,
        threshold: Int,
        region: Rect?,
        points: IntArray
    ): Point? {
        ensureNotRecycled()

        // The packed point array goes to native code unchanged.
        val packPoints = points
        val l = region?.x ?: 0
        val mapWidth = region?.width ?: width
        val t = region?.y ?: 0
        val mapHeight = region?.height ?: height
        val r = l + mapWidth
        val b = t + mapHeight
        return nativeFindMultiColors(
            nativePtr,
            firstColor,
            threshold.toByte(),
            packPoints,
            l,
            r,
            t,
            b
        )
    }

    fun reset(image: ImageWrapper) {
        // The mapping built from this captured image is still valid
        if (nativePtr != 0L && mediaImage != null && image.mediaImage == mediaImage) {
            return
        }
        // Frees the old mapping before building the new one, so at most one native mapping is
        // held.
        recycle()
        nativePtr = buildColorMapping(image)
        mediaImage = image.mediaImage
        width = image.width
        height = image.height
    }

    companion object {
        /**
         * Runs CvExt.init() once, when the class is initialized.
         */
        init {
            CvExt.init()
        }

        @JvmStatic
        private external fun nativeBuildColorMapping(
            imageBuf: ByteBuffer,
            width: Int,
            height: Int,
            rowStride: Int,
            pixStride: Int
        ): Long

        @JvmStatic
        private external fun nativeDeleteColorMapping(nativePtr: Long)

        @JvmStatic
        private external fun nativeFindAllPointsForColor(
            nativePtr: Long,
            color: Int,
            threshold: Byte,
            l: Int,
            r: Int,
            t: Int,
            b: Int
        ): Array<Point>

        @JvmStatic
        private external fun nativeFindColor(
            nativePtr: Long,
            color: Int,
            threshold: Byte,
            l: Int,
            r: Int,
            t: Int,
            b: Int
        ): Point?

        @JvmStatic
        private external fun nativeFindMultiColors(
            nativePtr: Long,
            color: Int,
            threshold: Byte,
            pointsPack: IntArray,
            l: Int,
            r: Int,
            t: Int,
            b: Int
        ): Point?
    }
}
