/*
 * Checks each transcoder on one resource. A 6x4 blue bitmap goes through the JPEG, drawable and
 * drawable-to-bytes transcoders, and a GIF drawable built by hand over the gif bytes goes through
 * the GIF and drawable-to-bytes transcoders. DrawableBytesTranscoder is shown to route by drawable
 * kind: bitmap drawables go to JPEG, GIF drawables give back their bytes, and any other drawable
 * gives null. Robolectric supplies the Android graphics and the application resources that the
 * drawables need.
 */
package app.transcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.UnitTransformation
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranscodersTest {
    private val options = Options()
    private val pool = BitmapPoolAdapter()
    /**
     * Width 6 and height 4 differ, so a transcoder that swapped them would fail the checks on the
     * decoded JPEG.
     */
    private val bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }

    /** The smallest GIF: one 1x1 frame. */
    private val gif = byteArrayOf(
        0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80.toByte(), 0, 0, 0, 0, 0, -1, -1, -1,
        0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b
    )

    @Test
    fun eachTranscoderTurnsItsInputIntoTheExpectedResource() {
        val jpeg = BitmapJpegTranscoder().transcode(BitmapResource.obtain(bitmap, pool)!!, options)!!.get()
        val decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals(6, decoded.width)
        assertEquals(4, decoded.height)

        val resources = RuntimeEnvironment.getApplication().resources
        val drawable = BitmapDrawableTranscoder(resources).transcode(BitmapResource.obtain(bitmap, pool)!!, options)!!.get()
        // The drawable must hold the very bitmap of the resource, not a copy of it.
        assertSame(bitmap, drawable.bitmap)

        // Built over the same gif array, with a 1x1 target size and a fresh 1x1 first frame, so
        // that GifBytesTranscoder has the original bytes to give back.
        val gifDrawable = GifDrawable(
            RuntimeEnvironment.getApplication(),
            StandardGifDecoder(GifBitmapProvider(pool), GifHeaderParser().setData(gif).parseHeader(), ByteBuffer.wrap(gif)),
            UnitTransformation.get(), 1, 1, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        )
        assertArrayEquals(gif, GifBytesTranscoder().transcode(SimpleResource(gifDrawable), options)!!.get())

        val bytes = DrawableBytesTranscoder(pool, BitmapJpegTranscoder(), GifBytesTranscoder())
        // The JPEG branch is checked by decoding its bytes and comparing the width with the first
        // decode, 6.
        assertEquals(decoded.width, bytes.transcode(SimpleResource<Drawable>(BitmapDrawable(resources, bitmap)), options)!!.get().let {
            BitmapFactory.decodeByteArray(it, 0, it.size).width
        })
        @Suppress("UNCHECKED_CAST")
        assertArrayEquals(gif, bytes.transcode(SimpleResource<Drawable>(gifDrawable) as Resource<Drawable>, options)!!.get())
        // A ColorDrawable is neither a bitmap nor a GIF, so transcode gives null rather than
        // throwing.
        assertNull(bytes.transcode(SimpleResource<Drawable>(ColorDrawable(Color.RED)), options))

        // The shared UnitTranscoder is cast to a String type, and it must return the very resource
        // it receives.
        val resource = SimpleResource("same")
        @Suppress("UNCHECKED_CAST")
        assertSame(resource, (UnitTranscoder.UNIT_TRANSCODER as UnitTranscoder<String>).transcode(resource, options))
    }
}
