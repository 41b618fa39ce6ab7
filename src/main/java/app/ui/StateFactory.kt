package app.ui

/** Makes the state object that a new flow slot starts from. */
interface StateFactory {
    fun newState(): Any
}
