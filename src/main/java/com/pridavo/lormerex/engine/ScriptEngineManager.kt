/*
 * Maps engine names to suppliers and, for each source, builds a fresh engine from the supplier
 * named by the source's engine name, giving it the caller's id.
 */
package com.pridavo.lormerex.engine

import android.content.Context
import com.pridavo.lormerex.script.ScriptSource
import java.util.Collections

/** Makes the engine for a source by its engine name, and keeps the engines until they end. */
class ScriptEngineManager(val context: Context) {
    val engines: MutableSet<ScriptEngine<*>> = Collections.synchronizedSet(LinkedHashSet())
    private val suppliers = HashMap<String, () -> ScriptEngine<*>>()

    fun registerEngine(name: String, supplier: () -> ScriptEngine<*>) {
        // A second registration under the same name replaces the first.
        suppliers[name] = supplier
    }

    fun createEngineOfSourceOrThrow(source: ScriptSource, id: Int): ScriptEngine<*> {
        val supplier = suppliers[source.engineName]
            ?: throw IllegalArgumentException("no engine for ${source.engineName}: $source")
        val engine = supplier()
        engine.id = id
        // The engine removes itself from engines on destroy, so the set keeps only undestroyed
        // engines, as long as destroy calls the listener the way JavaScriptEngine's does.
        engine.setOnDestroyListener { engines.remove(it) }
        engines.add(engine)
        return engine
    }
}
