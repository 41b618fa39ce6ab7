package com.pridavo.lormerex.runtime.exception

/** Thrown into a script whose thread was interrupted, to stop it. */
class ScriptInterruptedException : RuntimeException()
