package app.v8.internal

import java.lang.reflect.Executable

/** Picks the method or constructor that takes the arguments from JS. */
object MethodMatcher {
    class Candidate(val member: Executable)

    /** Among those that take the arguments, the one with the most exact parameter types. */
    fun select(args: Array<Any?>, candidates: List<Candidate>): Candidate = candidates
        .filter { c -> c.member.parameterCount == args.size && c.member.parameterTypes.withIndex().all { (i, t) -> accepts(t, args[i]) } }
        .maxByOrNull { c -> c.member.parameterTypes.withIndex().count { (i, t) -> args[i] != null && boxed(t) == args[i]!!.javaClass } }
        ?: throw IllegalArgumentException(
            "no match for (" + args.joinToString { it?.javaClass?.name ?: "null" } + ") among " + candidates.map { it.member }
        )

    private fun accepts(type: Class<*>, v: Any?): Boolean = when {
        v == null -> !type.isPrimitive
        v is Number && Number::class.java.isAssignableFrom(boxed(type)) -> true
        v is String && v.length == 1 && boxed(type) == Char::class.javaObjectType -> true
        else -> boxed(type).isInstance(v)
    }
}
