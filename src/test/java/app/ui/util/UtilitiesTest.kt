/*
 * Checks three helpers under Robolectric: the clipboard writer's length cap and its toast, the
 * mapping from file and content URIs to local paths, and a two-way map whose inverse must follow
 * writes to the forward map. Each test calls the helper directly and then inspects what it returns
 * or the backing maps it was given.
 */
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
        // 512000 characters is the longest text kept whole, and storing it must not raise a toast.
        ClipboardUtils.setText(app, "a".repeat(512000))
        assertEquals(512000, ClipboardUtils.getText2(app).length)
        assertNull(ShadowToast.getTextOfLatestToast())
        // One character over the cap, the stored text is cut back to 512000 and the too-large
        // error toast is shown.
        ClipboardUtils.setText(app, "b".repeat(512001))
        assertEquals(512000, ClipboardUtils.getText2(app).length)
        assertEquals(app.getString(xyz.anye.yuanshen.R.string.error_clip_too_large), ShadowToast.getTextOfLatestToast())
        // Both a null write and a cleared primary clip read back as an empty string, not null.
        ClipboardUtils.setText(app, null)
        assertEquals("", ClipboardUtils.getText2(app))
        (app.getSystemService(ClipboardManager::class.java)).clearPrimaryClip()
        assertEquals("", ClipboardUtils.getText2(app))
    }

    @Test
    fun filePathFromUriTakesFilesAndExternalFilesPaths() {
        val file = File.createTempFile("picked", ".txt")
        // A file URI's path is returned even though nothing exists there.
        assertEquals("/not/there", PFilesKt.INSTANCE.getFilePathFromUri(Uri.parse("file:///not/there")))
        // For a content URI, the path is used after dropping the "/external_files" prefix, or as
        // it stands, and either form finds the temp file; under that prefix a path that does not
        // exist gives null.
        assertEquals(file.path, PFilesKt.INSTANCE.getFilePathFromUri(Uri.parse("content://x.provider/external_files" + file.path)))
        assertEquals(file.path, PFilesKt.INSTANCE.getFilePathFromUri(Uri.parse("content://x.provider" + file.path)))
        assertNull(PFilesKt.INSTANCE.getFilePathFromUri(Uri.parse("content://x.provider/external_files/not/there")))
    }

    @Test
    fun syncBiMapKeepsBothMapsOnPutRemoveAndClear() {
        val forward = HashMap<String, Int>()
        val inverse = HashMap<Int, String>()
        // The test keeps its own references to both backing maps so it can check each one after
        // every call.
        val map = SyncBiMap<String, Int>(forward, inverse, null)
        map.put("one", 1)
        map.putAll(mapOf("two" to 2))
        assertEquals(mapOf(1 to "one", 2 to "two"), inverse)
        assertEquals(true, map.containsValue(2))
        // Putting a new value for "two" must remove the old 2→"two" pair from the inverse map, so
        // 2 is no longer a value.
        map.put("two", 3)
        assertEquals(false, map.containsValue(2))
        assertEquals(1, map.remove("one"))
        assertEquals(mapOf(3 to "two"), inverse)
        // merge adds the old value 3 to the given 5, which leaves 8 in the forward map.
        map.merge("two", 5) { a, b -> a as Int + b as Int }
        assertEquals(mapOf("two" to 8), forward)
        assertEquals(mapOf(3 to "two"), inverse)
        map.clear()
        assertEquals(true, forward.isEmpty() && inverse.isEmpty())
    }
}
