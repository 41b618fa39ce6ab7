/*
 * Stacks the title, the text of all lines and a hidden input row. showEditText reveals the input;
 * pressing OK hands the text to the console and, only when the console accepts it, empties and
 * hides the row again. setConsole must come before any input is submitted, or the click does
 * nothing.
 */
package com.pridavo.lormerex.core.console

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows a console's lines, and an input line while the script waits for input: a submitted line
 * goes to the console's rawInput.
 */
class ConsoleView(context: Context) : LinearLayout(context) {
    private val title = TextView(context)
    private val lines = TextView(context)
    private val input = EditText(context)
    private val submit = Button(context).apply { text = "OK" }
    private var console: UiConsole? = null

    init {
        orientation = VERTICAL
        addView(title)
        addView(lines)
        val inputRow = LinearLayout(context)
        inputRow.addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        inputRow.addView(submit)
        addView(inputRow)
        setInputVisible(false)
        submit.setOnClickListener {
            // A false result, or no console, leaves the typed text in place for another try.
            if (console?.submitInput(input.text) == true) {
                input.setText("")
                setInputVisible(false)
            }
        }
    }

    fun setConsole(console: UiConsole) {
        this.console = console
        console.setConsoleView(this)
    }

    fun setTitle(title: CharSequence?) {
        this.title.text = title
    }

    fun appendLine(line: CharSequence) {
        // Puts a newline only between lines: appending "a" then "b" gives "a\nb" with no leading
        // break.
        if (lines.length() > 0) lines.append("\n")
        lines.append(line)
    }

    fun showEditText() {
        // Posted so it may be called from a thread other than the view's.
        post { setInputVisible(true) }
    }

    private fun setInputVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        input.visibility = visibility
        submit.visibility = visibility
    }
}
