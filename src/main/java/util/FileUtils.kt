package util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object FileUtils {
    /** Lets the user pick another app to open the file, shared through the app's FileProvider. */
    @JvmStatic
    fun openByOtherApps(context: Context, path: String, authority: String) {
        val file = File(path)
        val uri = FileProvider.getUriForFile(context, authority, file)
        val view = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, context.contentResolver.getType(uri) ?: "text/plain")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(view, file.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
