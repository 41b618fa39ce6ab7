package com.pridavo.lormerex.inrt.lormerex

import android.app.Application
import app.ConsoleHolder
import com.pridavo.lormerex.core.console.GlobalConsole
import scripting.ScriptController

/** The packaged app's runtime: one global console and the script controller. */
class LormeRex(application: Application) : com.pridavo.lormerex.LormeRex(application) {
    private val globalConsole = GlobalConsole()

    init {
        ConsoleHolder.instance.globalConsole = globalConsole
    }

    override fun getGlobalConsole(): GlobalConsole = globalConsole

    override fun getScriptEngineService(): ScriptController = ScriptController.instance
}
