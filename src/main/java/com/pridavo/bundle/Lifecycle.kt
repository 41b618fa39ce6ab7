/*
 * Keeps a weak reference to the activity most recently pre-created or resumed, and drops it when
 * that activity pauses, so topActivity can be null between screens or once the activity is
 * collected.
 */
package com.pridavo.bundle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import appcontext.GlobalAppContext
import java.lang.ref.WeakReference

/** Follows the app's activities, so that the one on top (or being created to be) can be found. */
object Lifecycle : Application.ActivityLifecycleCallbacks {
    private var top: WeakReference<Activity>? = null

    val topActivity: Activity?
        get() = top?.get()

    /**
     * Registration runs on first access to this object, so GlobalAppContext must already be set,
     * or get throws IllegalStateException.
     */
    init {
        GlobalAppContext.get().registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        top = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Only the tracked activity clears it: when B is pre-created before A pauses, A's pause
        // finds B on top and leaves it.
        if (top?.get() == activity) top = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
