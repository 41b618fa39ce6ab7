package cleanup

/** Told when a tracked native resource is cleaned up, by its id. */
fun interface ResourceCleaner {
    fun cleanup(id: Long)
}
