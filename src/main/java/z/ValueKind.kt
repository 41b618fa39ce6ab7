package z

/** What an operand names: a register, or a literal value. */
enum class ValueKind {
    REG,
    LITERAL
}
