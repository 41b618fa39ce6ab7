/*
 * A single-method callback whose value may be null, so Kotlin code can pass it as a lambda.
 */
package util

fun interface Callback<T> {
    fun call(value: T?)
}
