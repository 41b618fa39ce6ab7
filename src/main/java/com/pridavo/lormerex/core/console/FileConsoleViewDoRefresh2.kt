package com.pridavo.lormerex.core.console

import java.io.File
import java.io.RandomAccessFile
import java.util.ArrayList

private fun FileConsoleView.readAppendedLines(
    file: File,
    lastFileSize: Long,
    lastLogItem: FileConsoleView.MutableLogItem
): Long {
    var lastLogItemCur = lastLogItem
    val raf = RandomAccessFile(file, "r")
    raf.seek(lastFileSize)
    var toAppend = ArrayList<FileConsoleView.MutableLogItem>()
    while (true) {
        val line = raf.readLine() ?: break
        lastLogItemCur = addLog(toAppend, line, lastLogItemCur)
        // Flush in batches once the initial load is done
        if (toAppend.size > 100 && !firstLoading) {
            appendLines(toAppend)
            toAppend = ArrayList()
        }
    }

    if (toAppend.isNotEmpty()) {
        appendLines(toAppend)
    }
    return raf.getFilePointer()
}
