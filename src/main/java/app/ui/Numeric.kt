package app.ui

/** A known int value of an operand. */
class Numeric(@JvmField val value: Int) {
    fun isZero(): Boolean = value == 0

    companion object {
        @JvmStatic
        fun negate(value: Int): Numeric = Numeric(-value)
    }
}
