/*
 * Checks that ShellUtils parses annotation visibility names in any letter case, and that its
 * shared shell runs a command and waits for it.
 */
package shell

import com.stericson.RootShell.execution.Command
import org.jf.util.ExceptionWithContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ShellUtilsTest {
    @Test
    fun annotationVisibilityIsParsedWithoutCase() {
        assertEquals(0, ShellUtils.parseAnnotationVisibility("Build"))
        assertEquals(1, ShellUtils.parseAnnotationVisibility("RUNTIME"))
        assertEquals(2, ShellUtils.parseAnnotationVisibility("system"))
        // An unknown name throws ExceptionWithContext, and the message shows the name lowercased,
        // so Source appears as source.
        val error = runCatching { ShellUtils.parseAnnotationVisibility("Source") }.exceptionOrNull()
        assertTrue(error is ExceptionWithContext && error.message!!.contains("Invalid annotation visibility: source"))
    }

    @Test
    fun aCommandOnTheSharedShellIsWaitedFor() {
        val shell = ShellUtils.getShell(false)
        // Repeated calls with false return the same shell instance.
        assertSame(shell, ShellUtils.getShell(false))
        val command = shell.add(Command("echo waited"))
        ShellUtils.waitForCommand(shell, command)
        assertTrue(command.finished)
        // The output is complete only once waitForCommand returns, including the trailing newline
        // that echo prints.
        assertEquals("waited\n", command.output)
    }
}
