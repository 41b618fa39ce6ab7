/*
 * Sets up the packaged runtime when it is constructed. It publishes one GlobalConsole through
 * ConsoleHolder and registers the JavaScript engine name with the script controller's engine
 * manager. Each engine made there is a new NodeJsEngine whose console is a ConsoleImpl built on a
 * main-thread UiHandler and that shared global console.
 */
package com.pridavo.lormerex.inrt.lormerex

import android.app.Application
import app.ConsoleHolder
import app.engine.NodeJsEngine
import com.pridavo.lormerex.core.console.ConsoleImpl
import com.pridavo.lormerex.core.util.UiHandler
import com.pridavo.lormerex.script.JavaScriptSource
import com.pridavo.lormerex.core.console.GlobalConsole
import scripting.ScriptController

/** The packaged app's runtime: one global console and the script controller. */
class LormeRex(application: Application) : com.pridavo.lormerex.LormeRex(application) {
    private val globalConsole = GlobalConsole()

    init {
        ConsoleHolder.instance.globalConsole = globalConsole
        ScriptController.instance.engineManager.registerEngine(JavaScriptSource.ENGINE) {
            NodeJsEngine(application, ConsoleImpl(UiHandler(application), globalConsole), null)
        }
    }

    override fun getGlobalConsole(): GlobalConsole = globalConsole

    override fun getScriptEngineService(): ScriptController = ScriptController.instance
}
