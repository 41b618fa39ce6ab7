/*
 * Appends the value and the end character to the caller's builder, which keeps them, and returns
 * the builder's whole text.
 */
package helpers

object StringBuilders {
    @JvmStatic
    fun appendAndBuild(sb: StringBuilder, value: String?, end: Char): String = sb.append(value).append(end).toString()
}
