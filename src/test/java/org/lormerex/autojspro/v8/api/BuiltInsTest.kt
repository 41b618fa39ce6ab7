/*
 * Exercises several script built-ins under Robolectric. The datastore test runs a script through
 * ScriptService and then reads the preference files on disk, checking both the script API and that
 * a password keeps the stored value out of the file as plain text. The receiver, activity and
 * image tests build a PlutoJS around a fresh Runtime themselves and call its globals directly.
 * Each of those tests releases the instance at its end, and the receiver test observes what that
 * release does.
 */
package org.lormerex.autojspro.v8.api

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.content.IntentFilter
import android.os.Looper
import app.engine.NodeJsEngine
import appcontext.GlobalAppContext
import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.core.timing.NodeStartedCallback
import java.io.File
import jsruntime.Runtime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.api.app.BroadcastReceiver
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.anye.yuanshen.ScriptHost

@RunWith(RobolectricTestRunner::class)
class BuiltInsTest {
    @Test
    fun datastoreSetsReadsRemovesAndCommitsAndEncryptsWithAPassword() {
        val service = ScriptHost.startScriptProcess()
        val script = File.createTempFile("datastore", ".js")
        // check throws an error naming the step that failed. In commitSync, x is set and then
        // removed in one batch while k is set again, so afterwards x must read null and k its
        // value.
        script.writeText("""
            var op = ${'$'}lormerex.datastoreManager;
            function check(store) {
                store.setSync("k", "a-plain-value");
                if (store.getSync("k") != "a-plain-value" || !store.containsSync("k")) throw new Error("set/get");
                if (store.removeSync("k") != "a-plain-value" || store.containsSync("k")) throw new Error("remove");
                store.commitSync([op.newOp(0, "x", "1"), op.newOp(0, "k", "a-plain-value"), op.newOp(1, "x", null)]);
                if (store.getSync("x") != null || store.getSync("k") != "a-plain-value") throw new Error("commit");
            }
            check(datastore("plain"));
            check(datastore("secret", "0123456789abcdef"));
            datastore("secret", "0123456789abcdef").get("k").then(function (v) { console.log("promised " + v); });
        """.trimIndent())
        // run returns the error the script ended with, so a failure here carries the label of the
        // first failed step.
        assertNull(ScriptHost.run(service, script))

        val dir = File(GlobalAppContext.get().filesDir, "datastore")
        // ISO-8859-1 maps every byte to exactly one char, so a substring search over the raw file
        // finds the value whatever bytes surround it.
        assertTrue(String(File(dir, "plain.preferences_pb").readBytes(), Charsets.ISO_8859_1).contains("a-plain-value"))
        val secret = String(File(dir, "secret.preferences_pb").readBytes(), Charsets.ISO_8859_1)
        assertFalse(secret.contains("a-plain-value"))
        // The promise-based get resolves after the sync calls, and its output is observed only
        // through the log file.
        assertTrue(File(com.pridavo.lormerex.core.console.GlobalConsole.getLogFilePath()).readText().contains("promised a-plain-value"))
    }

    @Test
    fun receiverRunsItsHandlerAndUnregistersItselfOnceTheRuntimeIsGone() {
        ScriptHost.startScriptProcess()
        val app = GlobalAppContext.get()
        val plutoJS = PlutoJS(Runtime("main.js", emptyArray()))
        // Set as the current instance before the receiver is built. Going by the checks below,
        // releasing this instance stops the handler and unregisters the receiver.
        PlutoJS.currentInstance.set(plutoJS)
        val received = ArrayList<String>()
        val receiver = BroadcastReceiver { _, intent -> received.add(intent.action!!) }
        app.registerReceiver(receiver, IntentFilter("test.ACTION"), 4)

        app.sendBroadcast(Intent("test.ACTION"))
        shadowOf(Looper.getMainLooper()).idle()
        PlutoJS.drainTasks(plutoJS.runtime.v8RuntimePtr)
        // The handler's effect is checked only after both the main looper and the runtime's
        // pending tasks have been run.
        assertEquals(listOf("test.ACTION"), received)

        plutoJS.release()
        app.sendBroadcast(Intent("test.ACTION"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("test.ACTION"), received)
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === receiver })
    }

    @Test
    fun aScriptsLoadedActivityReachesWhoWaitsForIt() {
        ScriptHost.startScriptProcess()
        // ui.onLoaded registers the function under the id main, and whenActivityCreated later
        // calls it and takes its return value.
        val main = File.createTempFile("activity", ".js").apply { writeText("ui.onLoaded('main', function () { return 'loaded'; });") }
        val runtime = Runtime(main.path, emptyArray())
        val plutoJS = PlutoJS(runtime)
        val engine = NodeJsEngine(GlobalAppContext.get(), LormeRex.getInstance().globalConsole, null)
        engine.init()
        // The engine is initialised and Node is started by hand, so main.js has registered its
        // function before the lookup below.
        runtime.startNodeJS(NodeStartedCallback(engine, plutoJS, runtime))
        var result: Any? = null
        plutoJS.lormeRexGlobal.whenActivityCreated("main") { result = it.call(null) }
        // Nothing waits between the call and this check, so the callback has already run by the
        // time whenActivityCreated returns.
        assertEquals("loaded", result)
        plutoJS.release()
    }

    @Test
    fun imagesLoadIntoViewsAndAFailureReachesTheCallback() {
        ScriptHost.startScriptProcess()
        val file = File.createTempFile("image", ".png")
        // A real 4x3 PNG is written, so the successful load decodes an actual file.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val plutoJS = PlutoJS(Runtime("main.js", emptyArray()))
        val ui = plutoJS.lormeRexGlobal.BuiltInObjects(plutoJS).ui
        fun load(uri: String): Pair<ImageView, Throwable?> {
            val view = ImageView(GlobalAppContext.get()).apply { layoutParams = ViewGroup.LayoutParams(10, 10) }
            var done = false
            var error: Throwable? = null
            // The callback receives null on success or the error on failure. runUntil waits for it
            // because the load completes asynchronously.
            ui.loadImageInto(view, uri) { error = it; done = true }
            ScriptHost.runUntil { done }
            return view to error
        }
        val (loaded, noError) = load(file.toURI().toString())
        assertNull(noError)
        assertTrue(loaded.drawable is BitmapDrawable)
        // A file that does not exist yields a non-null error and leaves the view without a
        // drawable.
        val (missing, error) = load(File(file.parent, "missing.png").toURI().toString())
        assertTrue(error != null)
        assertNull(missing.drawable)
        plutoJS.release()
    }
}
