/*
 * Loads the compiled script class named in the intent and builds a Rhino scope with the script's
 * helper functions. It then runs the script in that scope on the main thread. ui.layout inflates
 * the XML the script passes, and for each id and view the inflater reports it puts into ui an
 * object with a click method. Click handlers re-enter Rhino through run with the same scope. Every
 * call into JS goes through run, so what a script throws is logged to the global console instead
 * of ending the activity.
 */
package com.pridavo.lormerex.inrt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.core.ui.inflater.DynamicLayoutInflater
import com.pridavo.lormerex.core.ui.inflater.ResourceParser
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.Script
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import shell.DeviceShell

/**
 * Runs a compiled UI script (the project's main script) in this activity, on the main thread: the
 * script sets the activity's layout with ui.layout, and its click handlers run here too. Its scope
 * offers ui, shell, $shell, launch and toast.
 */
class ScriptActivity : Activity() {
    /**
     * Assigned first in onCreate; jsObject reads it, so no helper object can be made before
     * initStandardObjects returns.
     */
    private lateinit var scope: ScriptableObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs outside run, so a missing extra, a class without a public no-argument
        // constructor or one that isn't a Rhino Script throws straight out of onCreate.
        val script = Class.forName(intent.getStringExtra(EXTRA_SCRIPT_CLASS)!!).getConstructor().newInstance() as Script
        run { cx ->
            scope = cx.initStandardObjects()
            scope.put("ui", scope, ui())
            // $shell only offers setDefaultOptions, which ignores its arguments and returns
            // undefined.
            scope.put("\$shell", scope, jsObject().also { define(it, "setDefaultOptions") { Undefined.instance } })
            // Wraps what DeviceShell.exec returns as a JS object with code and result.
            define(scope, "shell") { args ->
                val result = DeviceShell.exec(Context.toString(args[0]))
                jsObject().apply {
                    put("code", this, result.code)
                    put("result", this, result.result)
                }
            }
            // Returns false when the package has no launch activity, true once it has been
            // started.
            define(scope, "launch") { args -> launch(Context.toString(args[0])) }
            define(scope, "toast") { args ->
                Toast.makeText(this, Context.toString(args[0]), Toast.LENGTH_SHORT).show()
                Undefined.instance
            }
            script.exec(cx, scope)
        }
    }

    private fun launch(packageName: String): Boolean {
        val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return false
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    private fun ui(): Scriptable {
        val ui = jsObject()
        define(ui, "layout") { args ->
            val xml = ScriptableObject.callMethod(args[0] as Scriptable, "toXMLString", emptyArray()).toString()
            setContentView(DynamicLayoutInflater(this, ResourceParser()).inflate(xml) { id, view ->
                ui.put(id, ui, viewObject(view))
            })
            Undefined.instance
        }
        return ui
    }

    private fun viewObject(view: View): Scriptable = jsObject().also { wrapper ->
        define(wrapper, "click") { args ->
            val listener = args[0] as Function
            // Each click enters a new Rhino context on the main thread and calls the listener with
            // the view's wrapper object as this.
            view.setOnClickListener { run { cx -> listener.call(cx, scope, wrapper, emptyArray()) } }
            Undefined.instance
        }
    }

    private fun jsObject() = NativeObject().apply {
        // The parent scope and the Object prototype tie the object to the script's scope, so
        // scripts can use it like an object they made themselves.
        parentScope = scope
        prototype = ScriptableObject.getObjectPrototype(scope)
    }

    private fun define(target: Scriptable, name: String, body: (Array<Any?>) -> Any?) {
        target.put(name, target, object : BaseFunction() {
            // Only the arguments reach the body; cx, scope and thisObj are ignored.
            override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>): Any? = body(args)
        })
    }

    /** Runs JS on this thread; what it throws is logged and ends nothing else. */
    private fun run(block: (Context) -> Unit) {
        val cx = Context.enter()
        try {
            cx.languageVersion = Context.VERSION_ES6
            // At -1 Rhino interprets the script instead of generating JVM bytecode, which
            // Android's runtime cannot load.
            cx.optimizationLevel = -1
            block(cx)
        } catch (e: Exception) {
            LormeRex.getInstance().globalConsole.error(e)
        } finally {
            // Pairs with Context.enter even when the block throws, so this thread's Rhino context
            // is released.
            Context.exit()
        }
    }

    companion object {
        const val EXTRA_SCRIPT_CLASS = "script_class"
    }
}
