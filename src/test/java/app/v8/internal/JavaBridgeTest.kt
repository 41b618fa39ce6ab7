/*
 * Runs JavaScript through the script process and checks the $java bridge by the console lines the
 * script logs. It covers type lookup and construction, static fields, interface proxies built from
 * objects, functions or wrapped objects, construction in each thread mode, field access, overload
 * choice, array writes and class definition. Each test writes a script to a single temp file, runs
 * it, and compares the messages of the log lines that name that file, in order. The last test also
 * opens the produced dex, recomputes its Adler-32 checksum and reads its class back with dexlib2.
 */
package app.v8.internal

import com.pridavo.lormerex.core.console.GlobalConsole
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.Adler32
import org.jf.dexlib2.DexFileFactory
import org.jf.dexlib2.Opcodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.anye.yuanshen.ScriptHost

@RunWith(RobolectricTestRunner::class)
class JavaBridgeTest {
    /**
     * All runs in one test instance share this file, and its generated name is what separates
     * their log lines from other output.
     */
    private val file = File.createTempFile("bridge", ".js")

    /** Runs the script through the service; gives its log lines' messages. */
    private fun run(script: String): List<String> {
        file.writeText(script)
        // A script that finishes normally is expected to make run return null.
        assertEquals(null, ScriptHost.run(ScriptHost.startScriptProcess(), file))
        // The log file also holds other scripts' output, so only lines that mention this file's
        // name are kept. The message is the text between "Message: " and the " (" that starts the
        // source location, so "Message: 3 b (bridge1.js:3:0)" gives "3 b".
        return File(GlobalConsole.getLogFilePath()).readLines().filter { it.contains(file.name) }
            .map { it.substringAfter("Message: ").substringBefore(" (") }
    }

    @Test
    fun scriptUsesJavaObjectsFieldsAnInterfaceAndAClassDescription() {
        // console.log joins its arguments with spaces, so size() 3 and get(1) "b" become "3 b".
        // Thread.run() is called directly, so the proxy's run logs "ran" on the same thread. The
        // class info is expected to give the superclass name, isArray false, a method list
        // containing "size" and an empty static method list.
        assertEquals(listOf(
            "3 b", "2147483647", "ran", "java.util.AbstractList false true true"
        ), run("""
            var list = ${'$'}java.type("java.util.ArrayList")();
            list.add("a"); list.add("b"); list.add("c");
            console.log(list.size(), list.get(1));
            console.log(${'$'}java.type("java.lang.Integer").MAX_VALUE);
            var runnable = ${'$'}java.implement("java.lang.Runnable", { run: function () { console.log("ran"); } });
            ${'$'}java.newObject("java.lang.Thread", [runnable]).run();
            var info = ${'$'}java.getClassInfo("java.util.ArrayList");
            console.log(info.superclass, info.isArray, info.methods.indexOf("size") >= 0, info.staticMethods.length == 0);
        """.trimIndent()))
    }

    @Test
    fun objectsAreConstructedInEachThreadModeAndAnUnknownClassFails() {
        // "sync" and "main" modes return the object itself, so toString can be called at once.
        // "coroutine" mode returns a promise whose callbacks log after the synchronous "no class"
        // line. The chained Integer("x") construction fails, which rejects the chain and logs
        // "rejected".
        assertEquals(listOf("sync a", "main b", "no class", "coroutine c", "rejected"), run("""
            console.log("sync", ${'$'}java.newObject("java.lang.StringBuilder", ["a"], "sync").toString());
            console.log("main", ${'$'}java.newObject("java.lang.StringBuilder", ["b"], "main").toString());
            ${'$'}java.newObject("java.lang.StringBuilder", ["c"], "coroutine").then(function (o) {
                console.log("coroutine", o.toString());
                return ${'$'}java.newObject("java.lang.Integer", ["x"], "coroutine");
            }).catch(function (e) { console.log("rejected"); });
            try { ${'$'}java.type("no.such.Type"); } catch (e) { console.log("no class"); }
        """.trimIndent()))
    }

    @Test
    fun proxiesCallTheirFunctionsAndConvertResults() {
        // The comparator returns b - a, so [1, 3, 2] sorts to 3,2,1. implement accepts a bare
        // function or a wrapped object for a single-method interface. A proxy built from an empty
        // object throws when run is called, which logs "missing".
        assertEquals(listOf("3,2,1", "function ran", "wrapped ran", "missing"), run("""
            var list = ${'$'}java.type("java.util.ArrayList")();
            list.add(1); list.add(3); list.add(2);
            var byDescending = ${'$'}java.implement("java.util.Comparator", { compare: function (a, b) { return b - a; } });
            ${'$'}java.type("java.util.Collections").sort(list, byDescending);
            console.log([list.get(0), list.get(1), list.get(2)].join());
            ${'$'}java.newObject("java.lang.Thread", [${'$'}java.implement("java.lang.Runnable", function () { console.log("function ran"); })]).run();
            var wrapped = ${'$'}java.wrap({ run: function () { console.log("wrapped ran"); } });
            ${'$'}java.newObject("java.lang.Thread", [${'$'}java.implement("java.lang.Runnable", wrapped)]).run();
            try { ${'$'}java.implement("java.lang.Runnable", {}).run(); } catch (e) { console.log("missing"); }
        """.trimIndent()))
    }

    @Test
    fun fieldsAreReadAndWrittenAndOverloadsChosenByArgument() {
        // Calling the type with (1, 2) constructs a Point, and assigning x writes the field.
        // append(1) must pick an integer overload, because a floating-point one would give "a1.0x"
        // instead of "a1x".
        assertEquals(listOf("5 2", "a1x"), run("""
            var point = ${'$'}java.type("android.graphics.Point")(1, 2);
            point.x = 5;
            console.log(point.x, point.y);
            console.log(${'$'}java.newObject("java.lang.StringBuilder", ["a"]).append(1).append("x").toString());
        """.trimIndent()))
    }

    @Test
    fun arrayWritesCheckTheIndexAndTheArray() {
        // An unset element of the new String array prints as null. Index 2 is out of range for
        // length 2, and the exception message is expected to be its class name. For a non-array
        // the message text after the first ": " is expected to be "not a java array: " followed by
        // the object's string form, here the StringBuilder's "s".
        assertEquals(listOf("[null, q]", "java.lang.ArrayIndexOutOfBoundsException", "not a java array: s"), run("""
            var array = ${'$'}java.newArray("java.lang.String", 2);
            array.set(1, "q");
            console.log(${'$'}java.type("java.util.Arrays").toString(array));
            try { array.set(2, "q"); } catch (e) { console.log(e.message); }
            try { ${'$'}java.__setArrayElement(${'$'}java.newObject("java.lang.StringBuilder", ["s"]), 0, "q"); } catch (e) { console.log(e.message.substring(e.message.indexOf(":") + 2)); }
        """.trimIndent()))
    }

    @Test
    fun definingAClassWritesADexWithTheClassItsSuperclassAndMethods() {
        // defineClass resolves its promise with the path of the dex it wrote, which becomes the
        // only logged line.
        val lines = run("""
            ${'$'}java.defineClass("com.example.Task", "java.lang.Thread", ["java.util.concurrent.Callable"], ["run", "call", "getId"])
                .then(function (path) { console.log(path); });
        """.trimIndent())
        val bytes = File(lines.single()).readBytes()
        // In a dex header the 4-byte little-endian checksum at offset 8 is the Adler-32 of every
        // byte from offset 12 onward, which skips the 8-byte magic and the checksum itself.
        val checksum = Adler32().apply { update(bytes, 12, bytes.size - 12) }.value.toInt()
        assertEquals(checksum, ByteBuffer.wrap(bytes, 8, 4).order(ByteOrder.LITTLE_ENDIAN).int)
        val type = DexFileFactory.loadDexFile(lines.single(), Opcodes.getDefault()).classes.single()
        assertEquals("Lcom/example/Task;", type.type)
        assertEquals("Ljava/lang/Thread;", type.superclass)
        // Besides the requested interface, the generated class must also implement
        // V8GeneratedClass.
        assertTrue(type.interfaces.containsAll(listOf("Ljava/util/concurrent/Callable;", "Lorg/lormerex/autojspro/v8/V8GeneratedClass;")))
        // Each method is rendered as name(parameter descriptors)return descriptor, for example
        // "getId()J".
        val methods = type.methods.map { it.name + "(" + it.parameterTypes.joinToString("") + ")" + it.returnType }
        // run and getId exist in Thread, so each gets a super$ method that reaches the inherited
        // one. The constructor takes a Runnable and a V8JavaScriptDelegates.
        assertTrue(methods.containsAll(listOf(
            "run()V", "call()Ljava/lang/Object;", "getId()J", "super\$run()V", "super\$getId()J",
            "<init>(Ljava/lang/Runnable;Lorg/lormerex/autojspro/v8/util/V8JavaScriptDelegates;)V"
        )))
        // Thread has no call method to reach, so no super$call may be generated.
        assertTrue(methods.none { it.startsWith("super\$call") })
    }
}
