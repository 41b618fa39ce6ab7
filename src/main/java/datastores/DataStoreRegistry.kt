package datastores

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

/** One preferences store per name, in the app's files; a store must be made only once per file. */
object DataStoreRegistry {
    private val stores = HashMap<String, DataStore<Preferences>>()

    @JvmStatic
    @Synchronized
    fun get(context: Context, name: String): DataStore<Preferences> = stores.getOrPut(name) {
        PreferenceDataStoreFactory.create { File(context.filesDir, "datastore/$name.preferences_pb") }
    }
}
