package com.pridavo.pio

import android.content.res.AssetManager
import java.io.File

object PFiles {
    /** The file name of a path. */
    @JvmStatic
    fun getName(path: String): String = File(path).name

    @JvmStatic
    fun readAsset(assets: AssetManager, path: String): String =
        assets.open(path).bufferedReader().use { it.readText() }

    /** Copies the asset folder into the directory, sub-folders too; returns false when a file fails. */
    @JvmStatic
    fun copyAssetDir(assets: AssetManager, assetDir: String, toDir: String, list: Array<String>?): Boolean {
        File(toDir).mkdirs()
        var ok = true
        for (name in list ?: assets.list(assetDir) ?: emptyArray()) {
            val from = "$assetDir/$name"
            val to = File(toDir, name)
            val children = assets.list(from)
            if (!children.isNullOrEmpty()) {
                ok = copyAssetDir(assets, from, to.path, children) && ok
            } else {
                ok = runCatching { assets.open(from).use { input -> to.outputStream().use { input.copyTo(it) } } }.isSuccess && ok
            }
        }
        return ok
    }
}
