/*
 * Tails the log file on the main thread: while attached, refresh runs every 500 ms, reads from the
 * last byte offset to the end, turns the lines into items and shows those the filter accepts. logs
 * keeps every item and shown the filtered subset that the adapter serves; reload rebuilds shown
 * from logs. A file that shrinks drops all items and is reread from offset 0.
 */
package com.pridavo.lormerex.core.console

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.util.Predicate
import org.apache.log4j.Level
import java.io.File
import java.io.RandomAccessFile
import java.util.ArrayList

/**
 * Shows the lines of the global console's log file. Each refresh reads only what was appended
 * since the last one; a line without the "time/L: " head continues the item before it.
 */
class FileConsoleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListView(context, attrs) {

    interface LogItem {
        val level: Level
        val content: String
    }

    class MutableLogItem(override val level: Level, val text: StringBuilder) : LogItem {
        override val content: String
            get() = text.toString()
    }

    /**
     * Every parsed item in file order, whatever the filter.
     */
    private val logs = ArrayList<MutableLogItem>()
    private val shown = ArrayList<MutableLogItem>()
    private var logFilter: Predicate<LogItem>? = null
    /**
     * Byte offset up to which the file has been read; the next read seeks here.
     */
    private var lastFileSize = 0L
    /**
     * The item a head-less line continues; lines before any head go to this placeholder, which is
     * never shown.
     */
    private var lastLogItem = MutableLogItem(Level.INFO, StringBuilder())
    private val refresher = object : Runnable {
        override fun run() {
            refresh()
            // Reschedules itself, so one call keeps the loop running until detach removes it.
            refreshHandler.postDelayed(this, REFRESH_INTERVAL)
        }
    }
    private val refreshHandler = Handler(Looper.getMainLooper())

    /** True until the file's first read has been shown: it is shown in one batch. */
    var firstLoading = true
        private set

    private val adapter = object : BaseAdapter() {
        override fun getCount() = shown.size
        override fun getItem(position: Int) = shown[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled TextView when there is one.
            val view = convertView as? TextView ?: TextView(context)
            val item = shown[position]
            view.text = item.content
            view.setTextColor(colorOf(item.level))
            return view
        }
    }

    init {
        setAdapter(adapter)
    }

    fun setLogFilter(filter: Predicate<LogItem>?) {
        logFilter = filter
        reload()
    }

    private fun accepts(item: LogItem) = logFilter?.test(item) ?: true

    /** Shows the kept items again through the current filter. */
    fun reload() {
        shown.clear()
        logs.filterTo(shown) { accepts(it) }
        adapter.notifyDataSetChanged()
    }

    /** Empties the view and the log file. */
    fun clear() {
        // Deletes the file itself, so the next refresh sees size 0 and reads nothing until new
        // lines arrive.
        File(GlobalConsole.getLogFilePath()).delete()
        logs.clear()
        lastFileSize = 0
        reload()
    }

    fun refresh() {
        val file = File(GlobalConsole.getLogFilePath())
        val size = getFileSize(file)
        // E.g. lastFileSize 5000 and a fresh 120-byte file: items are dropped, the offset goes to
        // 0 and all 120 bytes are read below.
        if (size < lastFileSize) {
            // The file was cleared or replaced: read it again from the start.
            logs.clear()
            lastFileSize = 0
            reload()
        }
        if (size > lastFileSize) {
            lastFileSize = readAppendedLines(file, lastFileSize, lastLogItem)
        }
        firstLoading = false
    }

    /** Adds the line to toAppend as a new item, or to last as its continuation; returns the item now last. */
    fun addLog(toAppend: MutableList<MutableLogItem>, line: String, last: MutableLogItem): MutableLogItem {
        // "12:03:45.120/W: low memory" matches with group "W" and starts a WARN item; "  at
        // Foo.bar" has no head and is appended to the previous item after a newline.
        val match = HEAD.find(line)
        if (match == null) {
            last.text.append('\n').append(line)
            return last
        }
        val item = MutableLogItem(levelOf(match.groupValues[1]), StringBuilder(line))
        toAppend.add(item)
        return item
    }

    fun appendLines(items: List<MutableLogItem>) {
        logs.addAll(items)
        items.filterTo(shown) { accepts(it) }
        // Throws on an empty list; both calls in readAppendedLines pass a non-empty one.
        lastLogItem = items.last()
        adapter.notifyDataSetChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Refreshes at once and starts the 500 ms loop.
        refresher.run()
    }

    override fun onDetachedFromWindow() {
        // Stops the loop so a detached view no longer reads the file.
        refreshHandler.removeCallbacks(refresher)
        super.onDetachedFromWindow()
    }

    private fun readAppendedLines(
        file: File,
        lastFileSize: Long,
        lastLogItem: FileConsoleView.MutableLogItem
    ): Long {
        var lastLogItemCur = lastLogItem
        val raf = RandomAccessFile(file, "r")
        // Skips the bytes already read; readLine then returns one line per call until the end.
        raf.seek(lastFileSize)
        var toAppend = ArrayList<FileConsoleView.MutableLogItem>()
        while (true) {
            val line = raf.readLine() ?: break
            lastLogItemCur = addLog(toAppend, line, lastLogItemCur)
            // Flush in batches once the initial load is done
            if (toAppend.size > 100 && !firstLoading) {
                // Runs at 101 pending items; lastLogItemCur still points at the newest item, so a
                // continuation line after the flush extends it.
                appendLines(toAppend)
                toAppend = ArrayList()
            }
        }

        if (toAppend.isNotEmpty()) {
            appendLines(toAppend)
        }
        // The position after the last line read becomes lastFileSize for the next refresh.
        return raf.getFilePointer().also { raf.close() }
    }

    private fun getFileSize(file: File): Long {
        return file.length()
    }

    companion object {
        private const val REFRESH_INTERVAL = 500L
        /**
         * Digits, colons or dots, a slash, one level letter and ": ", the head GlobalConsole
         * writes.
         */
        private val HEAD = Regex("^[0-9:.]+/([VDIWEA]): ")

        /**
         * "A" and any other tag map to FATAL.
         */
        private fun levelOf(tag: String): Level = when (tag) {
            "V" -> Level.TRACE
            "D" -> Level.DEBUG
            "I" -> Level.INFO
            "W" -> Level.WARN
            "E" -> Level.ERROR
            else -> Level.FATAL
        }

        /**
         * Checked from the most severe down: FATAL and ERROR get red, WARN and INFO their own
         * colours, DEBUG and TRACE dark grey.
         */
        private fun colorOf(level: Level): Int = when {
            level.isGreaterOrEqual(Level.ERROR) -> Color.RED
            level.isGreaterOrEqual(Level.WARN) -> Color.rgb(0xFF, 0x98, 0x00)
            level.isGreaterOrEqual(Level.INFO) -> Color.rgb(0x38, 0x8E, 0x3C)
            else -> Color.DKGRAY
        }
    }
}
