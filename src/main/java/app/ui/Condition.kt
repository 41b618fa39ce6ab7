package app.ui

/** An instruction's opcode, by its numeric code. */
class Opcode(@JvmField val code: Int)

/** An instruction operand: its kind, and its value (a Numeric for a known number). */
class Operand(private val kind: ValueKind, @JvmField val value: Any?) {
    fun kind(): ValueKind = kind
}

/** Decides whether a branch condition on two operands holds. */
interface ConditionMarker {
    fun evaluateBooleanCondition(opcode: Opcode, first: Operand, second: Operand): Boolean
}
