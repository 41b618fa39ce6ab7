package nativelib

/** Loads the app's native libraries by name. */
class NativeLibraries {
    companion object {
        @JvmField
        val loader: (String) -> Unit = { System.loadLibrary(it) }
    }
}
