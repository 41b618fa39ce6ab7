package config

import android.content.res.Configuration
import java.util.concurrent.CopyOnWriteArrayList

/** Hands configuration changes (rotation, night mode...) to whoever listens, such as floating windows. */
class ConfigurationDispatcher {
    fun interface Listener {
        fun onConfigurationChanged(newConfig: Configuration)
    }

    val listeners = CopyOnWriteArrayList<Listener>()

    fun dispatch(newConfig: Configuration) {
        listeners.forEach { it.onConfigurationChanged(newConfig) }
    }

    companion object {
        private val instance = ConfigurationDispatcher()

        @JvmStatic
        fun getInstance(): ConfigurationDispatcher = instance
    }
}
