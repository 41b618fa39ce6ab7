package com.pridavo.bundle

import com.pridavo.lormerex.project.ProjectConfig
import kotlinx.coroutines.Job

/** The script process's state: the project config and the job that starts it. */
object AppState {
    @JvmField
    var config: ProjectConfig? = null

    @JvmField
    var job: Job? = null

    val fingerprint: String
        get() = config!!.buildId
}
