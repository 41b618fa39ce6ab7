/*
 * Runs scripts in the background for the app and takes execution requests through a binder.
 * ScriptBinder.execute either posts the task to the main thread or hands it to the engine service
 * and returns its id. runWhenConnected runs a callback at once when engineManager is set;
 * otherwise it queues the callback in pendingCallbacks and binds to this service. onCreate
 * registers the preference listener, may start foreground mode and sets instance; onDestroy undoes
 * each step. The companion's receiver, registered when the class is first initialized, needs
 * GlobalAppContext to already hold a context at that point.
 */
package com.pridavo.lormerex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import appcontext.GlobalAppContext

import com.pridavo.lormerex.core.floaty.FloatingPermission
import com.pridavo.lormerex.core.inputevent.GlobalKeyObserver
import com.pridavo.lormerex.core.notification.ScriptNotification
import com.pridavo.lormerex.core.pref.Pref
import com.pridavo.lormerex.execution.ScriptExecutionTask

import config.ConfigurationDispatcher

import plugins.Plugin

import reflection.ReflectUtils

import runner.TaskRunner

import scriptservice.EngineCallback
import scriptservice.PrefChangeListener
import scriptservice.ScriptEngineManager

import util.Callback

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

class ScriptService : Service() {

    inner class ScriptBinder : ScriptEngineManager.Stub() {
        /**
         * Returns -1 when the task is posted for immediate running or when the engine throws;
         * otherwise it returns the engine's task id.
         */
        override fun execute(task: ScriptExecutionTask, immediately: Boolean): Int {
            return run_onInnerBinderImpl(task, immediately)
        }

        /**
         * Writes the outer service's engineCallback, so the last callback set replaces any earlier
         * one.
         */
        fun setCallback(callback: EngineCallback) {
            engineCallback = callback
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards every configuration change to the shared dispatcher, so its listeners see
        // changes that only this service receives.
        ConfigurationDispatcher.getInstance().dispatch(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        val app = getApplication()
        GlobalAppContext.set(app)
        val pref = Pref
        // The listener is held in a field so that onDestroy can unregister the same object and so
        // it is not collected while registered.
        pref.get().registerOnSharedPreferenceChangeListener(prefListener)
        GlobalKeyObserver.initIfNeeded()
        // Foreground mode starts only if the preference is true; a missing key counts as false.
        if (pref.get().getBoolean("key_foreground_service", false)) {
            startForegroundNotification()
        }
        // Set last, so code reading instance sees a service whose listener and foreground state
        // are already set up.
        instance = this
    }

    override fun onDestroy() {
        setForegroundEnabled(false)
        Pref.get().unregisterOnSharedPreferenceChangeListener(prefListener)
        super.onDestroy()
        instance = null
    }

    fun startForegroundNotification() {
        // Notification channels exist only from API 26; FOREGROUND_ACTION also serves as the
        // channel id given to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val name: CharSequence = getString(R.string.foreground_notification_channel_name)
            val description: String? = getString(R.string.foreground_notification_channel_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(FOREGROUND_ACTION, name, importance)
            channel.description = description
            channel.enableLights(false)
            manager.createNotificationChannel(channel)
        }
        // The !! throws if the package has no launcher activity, and setPackage(null) clears any
        // package restriction on the intent.
        val i = packageManager.getLaunchIntentForPackage(packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            .setPackage(null)
        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated calls reuse one
        // PendingIntent instead of creating new ones.
        val pendingIntent = PendingIntent.getActivity(
            this, 10000, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(this, FOREGROUND_ACTION)
            .setContentTitle(
                getString(
                    R.string.foreground_notification_title,
                    applicationInfo.loadLabel(packageManager)
                )
            )
            .setContentText(getString(R.string.foreground_notification_text))
            .setContentIntent(pendingIntent)
            .setSmallIcon(ScriptNotification.getLauncherIcon(this))
            .setWhen(System.currentTimeMillis())
            .setChannelId(FOREGROUND_ACTION)
            .setVibrate(longArrayOf())
            .setNotificationSilent()
        val notification = builder.build()
        // A fixed id of 7001 means a second call replaces the existing foreground notification
        // instead of adding another.
        startForeground(
            7001,
            notification
        )
    }

    // Not setForeground: Android's Service has a hidden final method of that name.
    fun setForegroundEnabled(foreground: Boolean) {
        if (foreground) {
            startForegroundNotification()
        } else {
            // Passing true also removes the notification when the service leaves the foreground.
            stopForeground(true)
        }
    }

    private fun run_onInnerBinderImpl(
        task: ScriptExecutionTask,
        immediately: Boolean,
    ): Int {
        // The caller gets -1 at once, and the task runs only if the floating window permission is
        // granted when the posted block runs.
        if (immediately) {
            // Run on the main thread once the floating window permission is granted
            GlobalAppContext.post {
                if (FloatingPermission.ensurePermissionGranted(this)) {
                    TaskRunner(this, task)
                }
            }
            return -1
        } else {
            // Stays -1 if execute throws; the error goes to the global console and is not rethrown
            // to the binder caller.
            var rtn = -1
            try {
                val aTask = LormeRex.getInstance().scriptEngineService.execute(task)
                rtn = aTask.id
            } catch (e: Exception) {
                LormeRex.getInstance().globalConsole.error(e)
                e.printStackTrace()
            }
            return rtn
        }
    }

    @JvmField
    val binder = ScriptBinder()
    @JvmField
    var engineCallback: EngineCallback? = null
    @JvmField
    val loadedClasses: HashMap<String, Plugin> = HashMap()
    @JvmField
    val prefListener = PrefChangeListener(this)

    companion object {
        @JvmField
        val FOREGROUND_ACTION = ScriptService::class.java.name + ".foreground"

        // Hands the "wl" list of each "rs.wl" broadcast to the waiting callbacks, then forgets them
        init {
            // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside the app.
            ContextCompat.registerReceiver(GlobalAppContext.get(), object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    for (callback in wlCallbacks) {
                        // A broadcast without the "wl" extra gives each callback an empty list.
                        val wl = intent.getStringArrayListExtra("wl") ?: listOf()
                        callback.call(wl)
                    }
                    // Clearing after delivery means each registered callback is answered by one
                    // broadcast only.
                    wlCallbacks.clear()
                }
            }, IntentFilter("rs.wl"), ContextCompat.RECEIVER_NOT_EXPORTED)
        }

        @JvmField
        var instance : ScriptService? = null

        fun start(context: Context) {
            context.startService(Intent(context, ScriptService::class.java))
        }

        @JvmField
        var engineManager: ScriptEngineManager? = null

        @JvmField
        var wlCallbacks: ArrayList<Callback<List<String>>> = ArrayList()

        // Exceptions thrown by an immediate callback are printed and swallowed; queued callbacks
        // are not run here.
        fun runWhenConnected(callback: (ScriptEngineManager) -> Unit) {
            val context = GlobalAppContext.get()
            val manager = engineManager
            if (manager != null) {
                try {
                    callback(manager)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                pendingCallbacks.add(callback)
                val appContext = context.applicationContext
                // Each call made while engineManager is null binds again with a new
                // ScriptServiceConnection.
                bindToService(appContext)
            }
        }

        fun bindToService(context: Context) {
            context.bindService(
                Intent(context, ScriptService::class.java),
                ScriptServiceConnection(context),
                Context.BIND_AUTO_CREATE
            )
        }

        // A Kotlin object class exposes such a field (INSTANCE), so its singleton is reused; other
        // classes need a public no-arg constructor. A second call with the same name returns the
        // cached object.
        fun loadInstance(service: ScriptService, className: String): Plugin {
            var plugin = service.loadedClasses[className]
            if (plugin == null) {
                // Throws if the class cannot be found; the cast below throws if the object is not
                // a Plugin.
                val cls = Class.forName(className)
                // A public static final field of the class's own type holds its singleton instance
                var instanceField: Field? = null
                for (field in cls.fields) {
                    if (field.type == cls && ReflectUtils.hasModifier(field, Modifier.PUBLIC) && ReflectUtils.hasModifier(field, Modifier.STATIC) && ReflectUtils.hasModifier(field, Modifier.FINAL)) {
                        instanceField = field
                        break
                    }
                }
                plugin = (if (instanceField != null) {
                    // The receiver is null because the field is static, and !! throws if that
                    // field holds null.
                    instanceField[null]!!
                } else {
                    cls.newInstance()
                }) as Plugin
                service.loadedClasses[className] = plugin
            }
            return plugin
        }

        @JvmField
        val pendingCallbacks = LinkedList<(ScriptEngineManager) -> Unit>()
    }
}
