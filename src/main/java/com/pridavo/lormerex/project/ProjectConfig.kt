package com.pridavo.lormerex.project

import android.content.Context
import org.json.JSONObject

/** The packaged project's project.json: its name, package, main script and build id. */
class ProjectConfig(
    val name: String,
    val packageName: String,
    val mainScript: String,
    val buildId: String,
) {
    companion object {
        fun configFileOfDir(dir: String): String = "$dir/project.json"

        /** Null when the asset is missing or is not a project config. */
        fun fromAssets(context: Context, path: String): ProjectConfig? = try {
            val json = JSONObject(context.assets.open(path).bufferedReader().use { it.readText() })
            ProjectConfig(
                json.getString("name"),
                json.optString("packageName"),
                json.getString("main"),
                json.optString("buildId"),
            )
        } catch (e: Exception) {
            null
        }
    }
}
