// Stand-in for the device's shell (what RootTools and the scripts' shell() reach on a phone): runs
// each command with this machine's sh, and answers its exit code and output. Each command is also
// kept in the order received, and a responder, when set, may answer instead of sh.
package shell

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

object DeviceShell {
    class Result(@JvmField val code: Int, @JvmField val result: String)

    val received = CopyOnWriteArrayList<String>()

    @Volatile
    var responder: ((String) -> Result?)? = null

    @JvmStatic
    fun exec(command: String): Result {
        received.add(command)
        responder?.invoke(command)?.let { return it }
        val process = ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly()
        return Result(process.exitValue(), output)
    }
}
