package app.ui

/** What an operand names: a register, or a literal value. */
enum class ValueKind {
    REG,
    LITERAL
}
