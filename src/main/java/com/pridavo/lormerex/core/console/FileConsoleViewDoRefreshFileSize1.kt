package com.pridavo.lormerex.core.console

import java.io.File

private fun FileConsoleView.getFileSize(file: File): Long {
    return file.length()
}
