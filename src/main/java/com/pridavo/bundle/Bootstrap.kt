package com.pridavo.bundle

import android.app.Application
import appcontext.GlobalAppContext

/** The first step of the app's start: what every later step reaches the application through. */
object Bootstrap {
    fun init(app: Application) {
        GlobalAppContext.set(app)
    }
}
