package app.v8.util

import org.lormerex.autojspro.v8.j2v8.V8

/** JS's Object of a runtime, whose defineProperty sets a property's attributes. */
class PropertyDefiner(val v8: Any) {
    val definer: Any? by lazy { (v8 as V8).executeObjectScript("Object") }
}
