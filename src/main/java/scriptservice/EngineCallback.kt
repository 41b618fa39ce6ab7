package scriptservice

/** Handed to the script service by the process that bound it. */
interface EngineCallback
