/*
 * Builds the host objects that the V8 script runtime reaches through its globals: engine control,
 * OpenCV helpers, datastores, UI and Glide image loading, and activity load tracking.
 * BuiltInObjects creates one instance of each helper, and the inner ones share the outer runtime,
 * context and engine. Activity handoff goes through the activities map: whenActivityCreated queues
 * callbacks until UI.onLoaded stores a twinned function and replays them. close releases host,
 * emit and every stored activity function.
 */
package org.lormerex.autojspro.v8.api.global

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.Keep
import appcontext.GlobalAppContext
import util.Callback
import com.bumptech.glide.Glide
import com.pridavo.lormerex.core.image.CvExt
import com.pridavo.lormerex.core.ui.aapt.Aapt2
import com.pridavo.lormerex.engine.ScriptEngine
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.execution.ScriptExecution
import com.pridavo.lormerex.execution.ScriptExecutionTask
import com.pridavo.lormerex.execution.isRelease
import com.pridavo.lormerex.runtime.api.Images
import com.pridavo.lormerex.script.ScriptSource
import com.pridavo.enhancedfloaty.FloatyService
import com.pridavo.notification.NotificationListenerService
import com.pridavo.pio.PFiles
import datastores.DataStoreRegistry
import floaty.FloatWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.api.accessibility.AccessibilityGlobals
import org.lormerex.autojspro.v8.api.app.ApplicationGlobals
import org.lormerex.autojspro.v8.api.app.NotificationBroadcastReceiver
import org.lormerex.autojspro.v8.api.datastore.Datastore
import org.lormerex.autojspro.v8.internal.ui.V8AndroidContext
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import org.opencv.android.Utils
import scripting.ScriptController

class V8LormeRexGlobal(val plutoJS: PlutoJS) {

    val runtime = plutoJS.runtime

    /**
     * Shared context for this instance, used for datastore lookup and the Glide cache calls.
     */
    val context = V8AndroidContext(GlobalAppContext.get())

    /**
     * Assigned from outside this class. close checks only host before closing both, so emit must
     * be assigned whenever host is.
     */
    lateinit var host: V8Object
    lateinit var emit: V8Function
    /**
     * Null until assigned. While it is null, myEngine returns null and isReleaseMode returns
     * false.
     */
    var engine: ScriptEngine<*>? = null

    /**
     * Each activity name goes from Pending, which holds queued callbacks, to Created, which holds
     * the loaded function. onLoaded always overwrites the entry.
     */
    val activities = HashMap<String, ActivityEntry>()

    /**
     * Runs the callback at once if the activity has loaded, otherwise queues it in a Pending entry
     * that is created on the first request. For example, two calls before onLoaded queue two
     * callbacks, both run when onLoaded arrives, and a third call after that runs immediately.
     */
    fun whenActivityCreated(
        activityName: String,
        callback: (V8Function) -> Unit,
    ) {
        when (val entry = activities.getOrPut(activityName) { ActivityEntry.Pending() }) {
            is ActivityEntry.Created -> callback(entry.function)
            is ActivityEntry.Pending -> entry.callbacks.add(callback)
        }
    }

    fun close() {
        if (this::host.isInitialized) {
            host.close()
            emit.close()
        }
        // Pending entries hold only Kotlin lambdas, so only Created entries own a V8Function that
        // has to be closed.
        activities.values.forEach {
            if (it is ActivityEntry.Created)
                it.function.close()
        }
    }

    @Keep
    class ScriptService {
        /**
         * Re-read on every access. When no service instance exists, setForeground does nothing.
         */
        private val service: com.pridavo.lormerex.ScriptService?
            get() = com.pridavo.lormerex.ScriptService.instance

        fun setForeground(foreground: Boolean) {
            service?.setForegroundEnabled(foreground)
        }
    }

    @Keep
    inner class EngineService {
        fun executor(): Executor = plutoJS.runtime.executor
        fun handler() = plutoJS.runtime.mainThreadHandler
        fun stopAll(all: Boolean) {
            if (all)
                // all=true forces every engine to stop. Otherwise the controller's normal stopAll
                // is used.
                ScriptController.instance.forceStopAll()
            else
                ScriptController.instance.stopAll()
        }

        fun myEngine() = this@V8LormeRexGlobal.engine

        /**
         * Casts the controller's engine set unchecked. No copy is made here.
         */
        @Suppress("UNCHECKED_CAST")
        fun getRunningEngines(): Set<ScriptEngine<ScriptSource>> {
            return ScriptController.instance.engineManager.engines as MutableSet<ScriptEngine<ScriptSource>>
        }

        fun newExecutionConfig() = ExecutionConfig()
        fun execute(task: ScriptExecutionTask): ScriptExecution = ScriptController.instance.execute(task)
    }

    @Keep
    class Imgproc {
        fun initIfNeeded() {
            Images.initOpenCvIfNeeded()
        }

        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        fun matToBitmap(addr: String, width: Int, height: Int): Bitmap {
            initIfNeeded()
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The looked-up method is static, so the receiver is null. Reflection failures surface
            // as the declared exceptions.
            nMatToBitmap2.invoke(null, addr.toLong(), bitmap, false)
            return bitmap
        }

        /**
         * Looked up once, when Imgproc's companion is initialised. If the method is absent,
         * getDeclaredMethod throws at that point.
         */
        companion object {
            // The native converter is not publicly accessible, so it is reached through reflection
            private val nMatToBitmap2 =
                Utils::class.java.getDeclaredMethod(
                    "nMatToBitmap2",
                    Long::class.java,
                    Bitmap::class.java,
                    Boolean::class.java
                ).apply {
                    isAccessible = true
                }
        }

        /**
         * The Mat is passed by its address string, and the search rectangle is given as edge
         * coordinates. The result is nullable as returned by the native search.
         */
        fun findColorOfMat(
            mat: String,
            color: Int,
            threshold: Int,
            rectLeft: Int,
            rectTop: Int,
            rectRight: Int,
            rectBottom: Int,
        ): org.opencv.core.Point? {
            initIfNeeded()
            return CvExt.nativeFindColorOfMat(
                mat.toLong(),
                color,
                threshold,
                rectLeft,
                rectTop,
                rectRight,
                rectBottom,
            )
        }

        fun findMultiColorsOfMat(
            mat: String,
            color: Int,
            points: Array<Any>,
            rectLeft: Int,
            rectTop: Int,
            rectRight: Int,
            rectBottom: Int,
            direction: Int,
            same: Int,
            threshold: Int
        ): org.opencv.core.Point? {
            // Each element of points is cast to Int before packing, so any element that is not an
            // Int throws ClassCastException.
            initIfNeeded()
            return CvExt.nativeFindMultiColorsOfMat(
                mat.toLong(),
                color,
                points.map { it as Int }.toIntArray(),
                rectLeft,
                rectTop,
                rectRight,
                rectBottom,
                direction,
                same,
                threshold,
            )
        }
    }

    @Keep
    inner class DatastoreManager {
        /**
         * Resolves the backing store by name through the registry, using this instance's context.
         * The optional byte array is passed through to Datastore unchanged.
         */
        fun createDatastore(name: String, array: ByteArray?): Datastore {
            return Datastore(DataStoreRegistry.get(this@V8LormeRexGlobal.context, name), name, array)
        }

        fun newOp(type: Int, key: String?, value: String?): Datastore.Operation {
            return Datastore.Operation(type, key, value)
        }
    }

    @Keep
    inner class UI(private val plutoJS: PlutoJS) {

        /**
         * Created on first access and reused afterwards.
         */
        val aapt2 by lazy {
            Aapt2.createAapt2(GlobalAppContext.get(), false)
        }

        fun addFloatyWindow(window: FloatWindow) {
            FloatyService.addWindow(window)
        }

        // region Glide

        fun clearDiskCache() {
            // Glide requires disk-cache clearing off the main thread, so it runs on the IO
            // dispatcher. This method returns before the clearing finishes.
            GlobalScope.launch(Dispatchers.IO) {
                Glide.get(this@V8LormeRexGlobal.context).clearDiskCache()
            }
        }

        fun clearMemoryCache() {
            // Glide requires memory clearing on the main thread, so callers must already be on it.
            Glide.get(this@V8LormeRexGlobal.context).clearMemory()
        }

        fun loadImageInto(imageView: ImageView, uri: String, callback: Callback<Throwable>) {
            // The callback receives the error on failure or null on success.
            Glide.with(imageView)
                .asDrawable()
                .load(uri)
                .listener(ErrorCallbackListener(callback))
                .into(imageView)
        }

        fun loadImageBitmap(
            view: View,
            uri: String,
            callback: (resource: Bitmap?, error: Throwable?) -> Drawable?
        ) {
            // The same callback goes to both the listener, which invokes it only on failure, and
            // BitmapTarget.
            Glide.with(view)
                .asBitmap()
                .load(uri)
                .listener(BitmapLoadListener(callback))
                .into(BitmapTarget(view, callback))
        }

        fun loadImageDrawable(
            view: View,
            uri: String,
            callback: (resource: Drawable?, error: Throwable?) -> Drawable?
        ) {
            // Same wiring as loadImageBitmap, but for drawables.
            Glide.with(view)
                .asDrawable()
                .load(uri)
                .listener(DrawableLoadListener(callback))
                .into(DrawableTarget(view, callback))
        }

        fun cancelImageRequest(view: View) {
            // Cancels any pending load for the view and clears the resource Glide set on it.
            Glide.with(view).clear(view)
        }

        // endregion

        fun onLoaded(activityName: String, callback: V8Function) {
            val entry = activities[activityName]
            // twin gives a separate handle to the same JS function, which is stored and later
            // released by close.
            val function = callback.twin()
            // Queued callbacks run in insertion order. When the entry is missing or already
            // Created, no callbacks run.
            if (entry is ActivityEntry.Pending) {
                entry.callbacks.forEach { it(function) }
            }
            activities[activityName] = ActivityEntry.Created(function)
        }
    }

    sealed interface ActivityEntry {
        class Pending : ActivityEntry {
            val callbacks = ArrayList<(V8Function) -> Unit>()
        }

        class Created(val function: V8Function) : ActivityEntry
    }

    @Keep
    inner class BuiltInObjects(plutoJS: PlutoJS) {
        val ui = UI(plutoJS)
        val accessibilityGlobals = AccessibilityGlobals(plutoJS)
        val androidContext: Context = this@V8LormeRexGlobal.context
        val application: Application = GlobalAppContext.get()
        val applicationGlobals = ApplicationGlobals(plutoJS)
        /**
         * Copied into a new HashMap, so changes made through one instance leave the shared
         * defaults untouched.
         */
        val properties = HashMap(defaultProperties)
        val engineService = EngineService()
        val scriptService = ScriptService()
        val imgproc = Imgproc()
        val datastoreManager = DatastoreManager()

        fun isReleaseMode(): Boolean {
            // Reads the engine property once, so the tag lookup and the check use the same engine.
            val engine = engine
            // A missing engine or tag gives false. A tag of another type throws
            // ClassCastException.
            val config = engine?.getTag("execution.config") as ExecutionConfig?
            return config != null && config.isRelease
        }

        fun version() = "Pro 9.2.13-0"
    }

    companion object {
        /**
         * Shared default property values that map keys to notification class names. Each
         * BuiltInObjects copies them.
         */
        val defaultProperties = ConcurrentHashMap<String, Any>().apply {
            put("class.notification_broadcast_receiver", NotificationBroadcastReceiver::class.java.name)
            put("class.notification_listener_service", NotificationListenerService::class.java.name)
        }

        /**
         * The asset is read on the first access of value and then cached for every later access.
         */
        val v8LormeRexSource = lazy {
            PFiles.readAsset(GlobalAppContext.get().assets, "v8/v8autojs.js")
        }
    }
}
