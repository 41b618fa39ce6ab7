package wrapper

import jsruntime.Runtime

/** Wraps Java objects for the scripts of one runtime. */
class ObjectWrapper(val runtime: Runtime)
