/*
 * Tests colour search over a captured screen image and over an OpenCV Mat, both holding near-red
 * at (3,1), red at (6,2), blue at (7,2) and red at (2,5). ColorMapping wraps an ImageWrapper and
 * answers single-point, all-points and multi-colour queries with a threshold and an optional
 * region. It can be reset to another image and throws once recycled. The imgproc global runs the
 * same searches on a Mat passed by its native address as a string, both from Kotlin and from a
 * script, and converts a Mat to a bitmap. The last test checks that an OCR predictor's native
 * handle is non-zero after creation and zero after finalize.
 */
package com.pridavo.lormerex.core.image

import android.graphics.Color
import android.media.Image
import com.pridavo.lormerex.core.console.GlobalConsole
import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lormerex.autojspro.ocr.v2.OCRPredictorNative
import org.lormerex.autojspro.v8.api.global.V8LormeRexGlobal
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.robolectric.RobolectricTestRunner
import xyz.anye.yuanshen.ScriptHost

/** A captured screen image: one RGBA plane whose rows are padded, as the device's are. */
private class CapturedImage(private val w: Int, private val h: Int, pixels: Map<Pair<Int, Int>, Int>) : Image() {
    /**
     * Each row carries 8 padding bytes beyond w * 4, so a reader must step by the row stride; for
     * width 10 that is 48, not 40.
     */
    private val stride = w * 4 + 8
    private val data = ByteBuffer.allocateDirect(stride * h).also { buffer ->
        for ((xy, color) in pixels) {
            // Pixel (x, y) starts at y * stride + x * 4, so (6,2) is at 2 * 48 + 24 = 120, and its
            // bytes are R, G, B, then alpha 0xff. Pixels not listed stay all zero.
            val o = xy.second * stride + xy.first * 4
            buffer.put(o, Color.red(color).toByte()).put(o + 1, Color.green(color).toByte())
                .put(o + 2, Color.blue(color).toByte()).put(o + 3, 0xff.toByte())
        }
    }

    override fun getFormat() = 1
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun close() {}
    override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
        override fun getRowStride(): Int = stride
        override fun getPixelStride(): Int = 4
        override fun getBuffer(): ByteBuffer = data
    })
}

@RunWith(RobolectricTestRunner::class)
class ColorSearchTest {
    private val red = 0xffff0000.toInt()
    /**
     * Differs from red by 0x0f in the red channel and 0x0a in green, so threshold 20 accepts it
     * and threshold 0 does not.
     */
    private val nearRed = 0xfff00a00.toInt()
    private val blue = 0xff0000ff.toInt()
    private val pixels = mapOf((3 to 1) to nearRed, (6 to 2) to red, (7 to 2) to blue, (2 to 5) to red)

    private fun wrapper(image: Image) = ImageWrapper(image, image.width, image.height)

    @Test
    fun colorMappingFindsColorsInRegionsWithinTheThreshold() {
        val image = CapturedImage(10, 8, pixels)
        val mapping = ColorMapping(wrapper(image))
        // The scan goes row by row, so with threshold 20 the near-red at row 1 is found before the
        // exact red at row 2.
        assertEquals(Point(3.0, 1.0), mapping.findColor(red, 20))
        assertEquals(Point(6.0, 2.0), mapping.findColor(red, 0))
        // Rect(0, 3, 10, 5) starts at row 3, so (2,5) is the only red inside it.
        assertEquals(Point(2.0, 5.0), mapping.findColor(red, 0, Rect(0, 3, 10, 5)))
        assertNull(mapping.findColor(0xff00ff00.toInt(), 10))
        // The points come back in the same row-by-row order as the single search.
        assertArrayEquals(arrayOf(Point(3.0, 1.0), Point(6.0, 2.0), Point(2.0, 5.0)), mapping.findAllPointsForColor(red, 20))
        assertArrayEquals(arrayOf(Point(6.0, 2.0), Point(2.0, 5.0)), mapping.findAllPointsForColor(red, 0))
        // A red pixel whose right neighbour is blue.
        assertEquals(Point(6.0, 2.0), mapping.findMultiColors(red, 20, null, intArrayOf(1, 0, blue)))
        // Inside the region the only red is (2,5), and its right neighbour (3,5) is black.
        assertNull(mapping.findMultiColors(red, 20, Rect(0, 3, 10, 5), intArrayOf(1, 0, blue)))
        assertNull(mapping.findMultiColors(red, 20, null, intArrayOf(1, 0, red)))

        // Resetting to the same image gives the same result, and resetting to a new image replaces
        // what is searched.
        mapping.reset(wrapper(image))
        assertEquals(Point(6.0, 2.0), mapping.findColor(red, 0))
        mapping.reset(wrapper(CapturedImage(10, 8, mapOf((9 to 7) to red))))
        assertEquals(Point(9.0, 7.0), mapping.findColor(red, 0))

        mapping.recycle()
        assertThrows(IllegalStateException::class.java) { mapping.findColor(red, 0) }
        // A wrapper with no image is rejected when the mapping is built.
        assertThrows(IllegalArgumentException::class.java) { ColorMapping(ImageWrapper(null, 1, 1)) }
    }

    @Test
    fun matSearchFindsColorsAndConvertsToBitmap() {
        // initIfNeeded is called before any Mat is created.
        val imgproc = V8LormeRexGlobal.Imgproc()
        imgproc.initIfNeeded()
        // Mat takes rows then columns, so an 8-high, 10-wide opaque black image; put also takes
        // row (y) before column (x).
        val mat = Mat(8, 10, CvType.CV_8UC4, Scalar(0.0, 0.0, 0.0, 255.0))
        for ((xy, color) in pixels) {
            mat.put(xy.second, xy.first, byteArrayOf(Color.red(color).toByte(), Color.green(color).toByte(), Color.blue(color).toByte(), -1))
        }
        // The search functions take the Mat by its native address written as a decimal string.
        val addr = mat.nativeObj.toString()
        assertEquals(Point(3.0, 1.0), imgproc.findColorOfMat(addr, red, 20, 0, 0, 10, 8))
        // Starting the region at row 3 skips (3,1), and starting it at x 4 as well also skips
        // (2,5).
        assertEquals(Point(2.0, 5.0), imgproc.findColorOfMat(addr, red, 20, 0, 3, 10, 8))
        assertNull(imgproc.findColorOfMat(addr, red, 20, 4, 3, 10, 8))
        // A script's plain array reaches it with its whole numbers as Integer.
        val script = File.createTempFile("search", ".js")
        script.writeText("console.log(\$lormerex.imgproc.findMultiColorsOfMat('$addr', $red, [1, 0, $blue], 0, 0, 10, 8, 0, 1, 20));")
        assertNull(ScriptHost.run(ScriptHost.startScriptProcess(), script))
        // The found point is logged in OpenCV's Point format "{6.0, 2.0}", at the D level, with
        // the script path and position.
        assertTrue(File(GlobalConsole.getLogFilePath()).readText().contains("/D: Message: {6.0, 2.0} (${script.path}:1:0)"))
        // From the bottom: the red pixel whose right neighbour is not blue.
        assertEquals(Point(2.0, 5.0), imgproc.findMultiColorsOfMat(addr, red, arrayOf(1, 0, blue), 0, 0, 10, 8, 2, 0, 0))
        val bitmap = imgproc.matToBitmap(addr, 10, 8)
        // The bitmap must hold the same colours, so the blue set at column 7, row 2 reads back as
        // blue.
        assertEquals(blue, bitmap.getPixel(7, 2))
    }

    @Test
    fun ocrPredictorIsMadeAndReleased() {
        val predictor = OCRPredictorNative(OCRPredictorNative.Config(false, 2, "LITE_POWER_HIGH", "det.nb", "rec.nb", "cls.nb"))
        assertNotEquals(0L, predictor.nativeHandle)
        // finalize is called directly here to release the native object, and it must reset the
        // handle to 0.
        predictor.finalize()
        assertEquals(0L, predictor.nativeHandle)
    }
}
