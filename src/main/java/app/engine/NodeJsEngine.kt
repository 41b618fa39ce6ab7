/*
 * Runs a JavaScript file in an embedded Node.js runtime and connects that runtime to the host
 * engine's console, globals and broadcasts. executeScript starts one runtime per engine, with
 * command-line flags built from the engine arguments, or calls the require function of a runtime
 * that is already running. onAttach and onEngineReady finish the setup once the runtime is up, and
 * doExecution drives the event loop until it is empty. V8 errors from onMessage are held in
 * lastError and thrown only after the loop ends. The companion installs the bundled module files
 * under the app's files directory and tracks the current engine for each thread.
 */
package app.engine

import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.net.ConnectivityManager
import android.os.Looper
import appcontext.GlobalAppContext
import com.pridavo.lormerex.core.boardcast.Broadcast
import com.pridavo.lormerex.core.pref.Pref
import com.pridavo.lormerex.core.timing.NodeStartedCallback
import com.pridavo.lormerex.engine.JavaScriptEngine
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.runtime.api.Console
import com.pridavo.lormerex.script.JavaScriptFileSource
import com.pridavo.lormerex.script.JavaScriptSource
import com.pridavo.pio.PFiles
import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap
import logging.GlobalConsole
import node.PlutoJSReleaseTask
import jsruntime.Runtime
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.j2v8.V8
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object
import org.lormerex.autojspro.v8.j2v8.V8ScriptException
import org.lormerex.autojspro.v8.util.NativeLogger

class NodeJsEngine(private val context: Context, private val console: Console, map: Map<String, Any>?) :
    JavaScriptEngine(map),
    V8.MessageCallback,
    PlutoJS.LifecycleListener,
    Broadcast.BroadcastReceiver,
    V8.PostMessageExceptionCallback {

    @JvmField
    val pendingGlobals = HashMap<String, Any>()

    /**
     * Assigned only in onAttach. Until then put queues values and emitJson does nothing.
     */
    var plutoJs: PlutoJS? = null
        private set

    /**
     * Holds the latest error-level message. doExecution and checkPendingError clear it and throw
     * it wrapped in V8Exception.
     */
    private var lastError: V8.Message? = null

    override fun onAttach(js: PlutoJS, runtime: Runtime, process: V8Object, require: V8Function) {
        plutoJs = js
        // Globals put before the runtime started reach it now
        pendingGlobals.forEach { (name, value) -> runtime.putGlobal(name, value) }
        // Clearing stops the same value from being applied a second time after a later attach.
        pendingGlobals.clear()
    }

    override fun onMessage(message: V8.Message) {
        val logMessage = "Message: ${message.msg} (${message.source}:${message.line}:${message.column})\n" + message.details
        // an error is kept and rethrown once the event loop has finished
        when (message.level) {
            V8.LEVEL_LOG -> console.log(logMessage)
            V8.LEVEL_INFO -> console.info(logMessage)
            // Errors are not logged here, so each one surfaces exactly once as an exception.
            V8.LEVEL_ERROR -> lastError = message
            V8.LEVEL_WARNING -> console.warn(logMessage)
        }
    }

    /**
     * Every source must be a JavaScriptFileSource, or the cast throws ClassCastException. With a
     * runtime already attached, the file is loaded through its require function and no new process
     * is started.
     */
    fun executeScript(source: JavaScriptSource, onStart: (PlutoJS) -> Unit) {
        // This local shadows the property, so the new instance created below is passed to onStart
        // even before onAttach has set the property.
        var plutoJs = plutoJs
        if (plutoJs != null) {
            val filepath = (source as JavaScriptFileSource).file
            plutoJs.requireFunction.call(null, filepath.absolutePath)
            onStart(plutoJs)
        } else {
            val argsNode = engineArgs["lormerex.node.args"] as? List<String> ?: emptyList()
            val args = ArrayList(argsNode)
            val inspectHostPort = engineArgs["lormerex.inspect.host_port"] ?: run {
                val executionConfig = getTag("execution.config") as ExecutionConfig?
                if (executionConfig?.debug == true) {
                    "127.0.0.1:9229"
                } else {
                    null
                }
            }
            inspectHostPort?.let {
                args.add("--inspect-brk=$it")
            }
            args.add("--experimental-loader=${esmLoaderFile.absolutePath}")
            args.add("--no-warnings")
            args.add("--trace-uncaught")
            val filepath = (source as JavaScriptFileSource).file
            // The companion lock makes the check of currentInstance and its assignment one step,
            // so two starts cannot both pass the check.
            synchronized(PlutoJS.Companion) {
                if (PlutoJS.currentInstance.get() != null) {
                    throw IllegalStateException("only one node.js engine instance can be run at the same thread")
                }
                val runtime = Runtime(filepath.absolutePath, args.toTypedArray())
                val startup = RuntimeSetup(this)
                startup(runtime)
                val newPlutoJs = PlutoJS(runtime)
                plutoJs = newPlutoJs
                PlutoJS.currentInstance.set(newPlutoJs)
                val context = GlobalAppContext.get()
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val assetManager: AssetManager = context.assets
                PlutoJS.initNode(connectivityManager, assetManager)
                runtime.startNodeJS(NodeStartedCallback(this@NodeJsEngine, newPlutoJs, runtime))
            }
            // Non-null here, because the else branch always assigns it inside the synchronized
            // block or throws.
            onStart(plutoJs!!)
        }
    }

    override fun forceStop() {
        // The main thread is never interrupted. Only a worker thread that runs the script gets the
        // interrupt.
        if (thread != Looper.getMainLooper().thread) {
            val t = thread
            t?.interrupt()
        }
        plutoJs?.let { js ->
            synchronized(js) {
                val j = js.process
                if (j == null) {
                    // not initialized the runtime
                    js.runtime.terminateExecution()
                } else if (!j.isReleased) {
                    // Each call raises the shared counter. Calls 1 to 3 try a graceful release
                    // task, and from call 4 on the runtime's execution is terminated.
                    val taskCount = ++js.counter
                    if (taskCount < 4) {
                        val task = PlutoJSReleaseTask(js)
                        // The task runs inline only when this instance is the current one.
                        // Otherwise it is posted to the runtime, and only if it is still active.
                        if (PlutoJS.currentInstance.get() == js) {
                            task.run(js.runtime)
                        } else {
                            js.postIfActive(task)
                        }
                    } else {
                        js.runtime.terminateExecution()
                    }
                }
            }
        }
    }

    override fun init() {
        super.init()
        // The reference is weak and per thread, so getCurrent does not keep a destroyed engine
        // alive.
        currentEngine.set(WeakReference(this))
        val application = context
        // installBuiltInModulesIfNecessary
        with(installer) {
            // A missing directory always means a fresh install. Otherwise the stored version
            // preference decides whether the existing files can be reused.
            if (!v8Dir.exists()) {
                synchronized(this) {
                    installBuiltInModules(application)
                    modulesInstalled = true
                    prefs.edit().putLong("built_in_modules_app_version", 9121300L).apply()
                }
            } else if (!modulesInstalled) {
                if (prefs.getLong("built_in_modules_app_version", -1) == 9121300L) {
                    modulesInstalled = true
                } else {
                    // Double-checked: the flag and the preference are read again under the
                    // installer lock, so concurrent init calls install only once. The early
                    // returns leave init itself.
                    synchronized(this) {
                        if (modulesInstalled) {
                            return
                        }
                        if (prefs.getLong("built_in_modules_app_version", -1) == 9121300L) {
                            modulesInstalled = true
                            return
                        }
                        installBuiltInModules(application)
                        modulesInstalled = true
                        prefs.edit().putLong("built_in_modules_app_version", 9121300L).apply()
                    }
                }
            }
        }
    }

    override fun put(name: String, value: Any?) {
        val plutoJs = plutoJs
        if (plutoJs != null) {
            plutoJs.runtime.putGlobal(name, value)
        } else {
            // A null value is dropped while detached, because the queue holds only non-null
            // values.
            if (value != null) {
                pendingGlobals[name] = value
            }
        }
    }

    override fun onException(e: Throwable) {
        if (e is V8ScriptException) {
            console.error(e.toJSDetailString())
        } else {
            console.error(e)
        }
    }

    fun onEngineReady(js: PlutoJS, runtime: Runtime, process: V8Object, require: V8Function) {
        // Backslashes are escaped before quotes so the value fits inside the single-quoted JS
        // literal below, e.g. a'b becomes a\'b. The reverse order would double the backslash added
        // for the quote.
        val wd = (getTag("execute_path") as String? ?: "")
            .replace("\\", "\\\\")
            .replace("'", "\\'")
        try {
            val path = builtInModulesDir
            runtime.executeVoidScript(
                """
                    (function() {
                        Object.defineProperty(process, "execPath", {
                          configurable: false,
                          enumerable: true,
                          get: function () { return 'node' }
                        });
                        const cwd = '$wd'
                        if (cwd) {
                            process.chdir(cwd)
                        }
                        process.env.NODE_PATH = '${path.path}:${path.path}/node_modules';
                    })();
                """.trimIndent()
            )
        } catch (e: Throwable) {
            // A failure here is only logged. Broadcast registration below still happens.
            console.error("Initialize engine failed:", e)
        }
        Broadcast.registerListener(this)
    }

    override fun destroy() {
        super.destroy()
        Broadcast.unregisterListener(this)
        plutoJs?.release()

        val currentEngine = currentEngine
        // The thread-local is cleared only when it still points at this engine, so a newer engine
        // registered on the same thread is kept.
        if (currentEngine.get()?.get() == this) {
            currentEngine.set(null)
        }
    }

    override fun doExecution(source: JavaScriptSource): Any {
        executeScript(source, object : (PlutoJS) -> Unit {

            override fun invoke(js: PlutoJS) {
                js.runtime.checkThread()
                // After the initial spin, the loop runs no-wait passes until one reports no more
                // work, checking the thread on every pass.
                PlutoJS.spinEventLoop(js.runtime.getV8RuntimePtr())
                do {
                    js.runtime.checkThread()
                } while (PlutoJS.runEventLoopNoWait(js.runtime.getV8RuntimePtr()))
                // The PlutoJS error is thrown before the message error, the same order that
                // checkPendingError uses.
                js.lastError?.let { throw it }
                lastError?.let {
                    lastError = null
                    throw V8Exception(it)
                }
            }
        })
        return Unit
    }

    override fun emit(eventName: String, vararg args: Any?) {
        throw UnsupportedOperationException()
    }

    override fun emitJson(eventName: String, json: Array<String>) {
        val js = plutoJs
        if (js != null) {
            // Each JSON string becomes a separate argument through the spread operator. runOrPost
            // runs it now or posts it to the runtime's thread.
            val invoke = { js.lormeRexGlobal.emit.call(null, eventName, *json); Unit }
            js.runtime.runOrPost(invoke)
        }
    }

    override fun getConsole(): Console {
        return console
    }

    override fun onBroadcast(action: String, arguments: Array<Any?>, serializer: Broadcast.BroadcastSerializer): Boolean {
        val json = serializer.searialize(arguments)
        emitJson(action, json)
        // Every broadcast is reported as handled. If no runtime is attached, emitJson drops it
        // without error.
        return true
    }



    class BuiltInModules {

        fun installBuiltInModules(context: Context) {
            if (v8Dir.exists()) {
                var delete = true
                // A bottom-up walk deletes files before their parent directories, so each
                // directory is already empty when its turn comes.
                val sources = v8Dir.walkBottomUp().iterator()
                while (sources.hasNext()) {
                    val file = sources.next()
                    if ((file.delete() || !file.exists()) && delete) {
                        delete = true
                    } else {
                        delete = false
                    }
                }
            }

            // The bundled "v8" asset directory is copied into a freshly created v8Dir.
            v8Dir.mkdirs()
            PFiles.copyAssetDir(
                context.assets,
                "v8",
                v8Dir.path,
                null
            )
        }

        fun getCurrent(): NodeJsEngine? {
            // Returns null when no engine was set on this thread, or when that engine has been
            // garbage-collected.
            return currentEngine.get()?.get()
        }
    }

    companion object {

        val installer: BuiltInModules = BuiltInModules()

        val v8Dir: File = File(GlobalAppContext.get().filesDir, "v8")

        val builtInModulesDir: File = File(v8Dir, "built_in_modules")

        val esmLoaderFile: File = File(v8Dir, "lormerex-esm-loader.mjs")

        val prefs: SharedPreferences = Pref.get()

        /**
         * Holds one engine per thread. init sets it and destroy clears it.
         */
        val currentEngine = ThreadLocal<WeakReference<NodeJsEngine?>>()

        @Volatile
        var modulesInstalled = false

        @JvmStatic
        fun checkPendingError(engine: NodeJsEngine, js: PlutoJS, onError: (Throwable) -> Unit): Boolean {
            return try {
                js.lastError?.let { throw it }
                engine.lastError?.let {
                    engine.lastError = null
                    throw V8Exception(it)
                }
                false
            } catch (e: Throwable) {
                onError(e)
                true
            }
        }

        init {
            // Runs once when the companion is first used and sends native log lines to the global
            // console.
            NativeLogger.setLogger(object : NativeLogger.Logger {

                override fun error(message: String) {
                    GlobalConsole.instance.console.error(message)
                }

                override fun log(message: String) {
                    GlobalConsole.instance.console.log(message)
                }
            })
        }

    }



}
