/*
 * Tests whether a reflected member's modifier bits contain a flag. For example, public static is
 * 9, and 9 and STATIC (8) gives 8, so the result is true.
 */
package reflection

import java.lang.reflect.Member

object ReflectUtils {
    @JvmStatic
    fun hasModifier(member: Member, modifier: Int): Boolean = member.modifiers and modifier != 0
}
