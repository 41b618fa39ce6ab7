package app.v8.internal

import app.v8.smali.ClassGenerator
import app.v8.smali.ConstructorSmali
import app.v8.smali.InterfaceSmali
import app.v8.smali.OverrideMethodSmali
import app.v8.smali.SuperMethodSmali
import java.io.File
import java.io.StringReader
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.zip.Adler32
import m4.a0_2
import org.lormerex.autojspro.v8.V8GeneratedClass

internal class DefineClassCoroutine(
    private val className: String,
    private val classResolver: ClassResolver,
    private val superClassName: String,
    private val interfaceNames: List<String>,
    private val allowedMethodNames: List<String>?,
    private val outputPath: String
) {
    suspend operator fun invoke() {
        val superType = classResolver.resolve(superClassName)
        val interfaces = interfaceNames
            .map { classResolver.resolve(it) }
            .toTypedArray()
        val internalClassName = className.replace('.', '/')
        val outputFile = File(outputPath)

        val superConstructors = superType.declaredConstructors
            .filter { Modifier.isPublic(it.modifiers) or Modifier.isProtected(it.modifiers) }

        val allowed = allowedMethodNames?.toSet().orEmpty()
        val methodsByName = ArrayList<Method>()
        val seenNames = HashSet<String>()

        val inheritedClasses = superType.superclassChain().also { it.add(superType) }
        inheritedClasses.forEach { type -> a0_2.f(type.declaredMethods.asSequence(), methodsByName, seenNames) }
        interfaces.forEach { iface -> a0_2.f(iface.methods.asSequence(), methodsByName, seenNames) }

        val overridable = methodsByName.filter { it.name in allowed }
        val delegated = overridable.filterNot { Modifier.isAbstract(it.modifiers) }

        val classHeader = ("\n.class public L" + internalClassName + ";\n.super L" + a0_2.c(superType) +
                ";\n.source \"\"\n\n.implements L" + a0_2.c(V8GeneratedClass::class.java) + ";\n" +
                interfaces.joinToString("\n", transform = InterfaceSmali) +
                "\n\n.field private final delegates:L" + ClassGenerator.delegatesType + ";\n            ").trimIndent()
        val classDefinition = ("\n" + classHeader + "\n\n" +
                superConstructors.joinToString("\n", transform = ConstructorSmali(internalClassName, superType)) + "\n\n" +
                delegated.joinToString("\n", transform = SuperMethodSmali) + "\n\n" +
                overridable.joinToString("\n", transform = OverrideMethodSmali(internalClassName)) +
                "\n            ").trimIndent()

        Runtime.getRuntime().availableProcessors()
        val path = outputFile.path

        // Parse the generated smali source and assemble it into a dex file at the output path
        val dexBuilder = s6.d1_2(y5.f_2())
        val lexer = v6.g_2(StringReader(classDefinition))
        val tokens = h5.d_2(lexer)
        val parser = v6.h_2(tokens)
        parser.d = false
        parser.e = false
        parser.g = y5.f_2()
        parser.f = 15
        val parsedFile = parser.q1()
        var generated = false
        if ((parser.a_5 as h5.r_2).e <= 0 && lexer.s <= 0) {
            val treeStream = j5.e_2(parsedFile.w)
            treeStream.j = tokens
            val treeWalker = v6.i_2(treeStream)
            treeWalker.e = y5.f_2()
            treeWalker.d = false
            treeWalker.f_3 = dexBuilder
            try {
                treeWalker.j(treeWalker.b, 109, v6.i_2.i)
                treeWalker.j(treeWalker.b, 2, null)
                treeWalker.l(v6.i_2.j)
                val header = treeWalker.U()
                (treeWalker.a_5 as h5.r_2).b--
                treeWalker.l(v6.i_2.k)
                val methods = treeWalker.d1()
                (treeWalker.a_5 as h5.r_2).b--
                treeWalker.l(v6.i_2.l)
                val fields = treeWalker.P()
                (treeWalker.a_5 as h5.r_2).b--
                treeWalker.l(v6.i_2.m)
                val annotations = treeWalker.t()
                (treeWalker.a_5 as h5.r_2).b--
                treeWalker.j(treeWalker.b, 3, null)
                treeWalker.f_3.E(header.v, header.w, header.x, header.y, header.z, annotations, fields, methods)
            } catch (e: Exception) {
                if (treeWalker.d) {
                    e.printStackTrace(System.err)
                }
                treeWalker.o(v6.d_2(treeWalker.b, e))
            }
            if ((treeWalker.a_5 as h5.r_2).e == 0) {
                val dataStore = t6.c_2(File(path))
                try {
                    val dataSectionOffset = dexBuilder.a()
                    val headerWriter = r6.e_2.b(dataStore, 0)
                    val indexWriter = r6.e_2.b(dataStore, 112)
                    val dataWriter = r6.e_2.b(dataStore, dataSectionOffset)
                    try {
                        dexBuilder.A(indexWriter, dataWriter)
                        dexBuilder.C(indexWriter)
                        dexBuilder.B(dataWriter)
                        dexBuilder.y(indexWriter)
                        dexBuilder.s(indexWriter)
                        dexBuilder.x(indexWriter)
                        val indexPosition = indexWriter.e
                        val classOffset = dexBuilder.G.d() * 32 + indexPosition
                        val sectionWriter = r6.e_2.b(dataStore, dexBuilder.H.b() * 4 + classOffset)
                        try {
                            dexBuilder.w(sectionWriter)
                        } finally {
                            sectionWriter.close()
                        }
                        dexBuilder.o(dataWriter)
                        val indexEnd = indexWriter.e
                        val classWriter = r6.e_2.b(dataStore, dexBuilder.G.d() * 32 + indexEnd)
                        try {
                            dexBuilder.j(classWriter)
                        } finally {
                            classWriter.close()
                        }
                        dexBuilder.i(dataWriter)
                        dexBuilder.h(dataWriter)
                        dexBuilder.g(dataWriter)
                        dexBuilder.f(dataWriter)
                        dexBuilder.n(dataWriter, t6.d_2(16384))
                        dexBuilder.l(dataStore, indexWriter, dataWriter)
                        dexBuilder.u(dataWriter)
                        dexBuilder.t(headerWriter, dataSectionOffset, dataWriter.e)
                    } finally {
                        headerWriter.close()
                        indexWriter.close()
                        dataWriter.close()
                    }
                    dexBuilder.e(dataStore)
                    // Adler32 over everything from offset 12, stored little-endian at offset 8
                    val checksum = Adler32()
                    val temp = ByteArray(4096)
                    val stream = dataStore.c(12)
                    while (true) {
                        val n = stream.read(temp)
                        if (n < 0) break
                        checksum.update(temp, 0, n)
                    }
                    val output = dataStore.a(8)
                    val out = checksum.value.toInt()
                    output.write(out)
                    output.write(out shr 8)
                    output.write(out shr 16)
                    output.write(out shr 24)
                    output.close()
                } finally {
                    dataStore.b()
                }
                generated = true
            }
        }
        if (!generated) throw RuntimeException("Cannot generate class $className")
        classResolver.loader.load(outputPath)
    }
}
