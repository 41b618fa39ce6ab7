package app.ui.util

import android.content.ClipboardManager
import android.net.Uri
import com.pridavo.pio.PFilesKt
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun clipboardTextIsCutAt512000CharsWithAToast() {
        ClipboardUtils.setText(app, "a".repeat(512000))
        assertEquals(512000, ClipboardUtils.getText2(app).length)
        assertNull(ShadowToast.getTextOfLatestToast())
        ClipboardUtils.setText(app, "b".repeat(512001))
        assertEquals(512000, ClipboardUtils.getText2(app).length)
        assertEquals(app.getString(xyz.anye.yuanshen.R.string.error_clip_too_large), ShadowToast.getTextOfLatestToast())
        ClipboardUtils.setText(app, null)
        assertEquals("", ClipboardUtils.getText2(app))
        (app.getSystemService(ClipboardManager::class.java)).clearPrimaryClip()
        assertEquals("", ClipboardUtils.getText2(app))
    }

    @Test
    fun filePathFromUriTakesFilesAndExternalFilesPaths() {
        val file = File.createTempFile("picked", ".txt")
        assertEquals("/not/there", PFilesKt.INSTANCE.getFilePathFromUri(Uri.parse("file:///not/there")))
        assertEquals(file.path, PFilesKt.INSTANCE.getFilePathFromUri(Uri.parse("content://x.provider/external_files" + file.path)))
        assertEquals(file.path, PFilesKt.INSTANCE.getFilePathFromUri(Uri.parse("content://x.provider" + file.path)))
        assertNull(PFilesKt.INSTANCE.getFilePathFromUri(Uri.parse("content://x.provider/external_files/not/there")))
    }
}
