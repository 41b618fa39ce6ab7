package assets

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources

/** The resources and assets a script's activity shows, kept in step with the context's configuration. */
class DynamicAssetManager(private val base: Context) {
    val assets: AssetManager
        get() = base.assets

    val resources: Resources
        get() = base.resources

    /** Takes on the context's current configuration, after the activity's content changed. */
    @Suppress("DEPRECATION")
    fun update() {
        resources.updateConfiguration(base.resources.configuration, base.resources.displayMetrics)
    }
}
