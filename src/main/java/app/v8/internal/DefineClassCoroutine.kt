/*
 * Builds a subclass of a resolved superclass at runtime and loads it. It turns the allowed method
 * names into smali source, assembles that into a dex file, and writes the file to outputPath. The
 * class loader then loads it. The steps run in a fixed order: collect methods, generate text,
 * parse, walk the tree into a DexBuilder, patch the checksum, write, load. Any syntax error stops
 * before the file is written and ends in a RuntimeException.
 */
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
import app.v8.smali.DexTypes
import org.antlr.runtime.CommonTokenStream
import org.antlr.runtime.tree.CommonTreeNodeStream
import org.jf.dexlib2.Opcodes
import org.jf.dexlib2.writer.builder.DexBuilder
import org.jf.dexlib2.writer.io.MemoryDataStore
import org.jf.smali.smaliFlexLexer
import org.jf.smali.smaliParser
import org.jf.smali.smaliTreeWalker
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

        // Only public or protected superclass constructors get a generated constructor, so each
        // matching super constructor is mirrored once.
        val superConstructors = superType.declaredConstructors
            .filter { Modifier.isPublic(it.modifiers) or Modifier.isProtected(it.modifiers) }

        // A null list becomes an empty set, so no method is overridden and only constructors are
        // generated.
        val allowed = allowedMethodNames?.toSet().orEmpty()
        val methodsByName = ArrayList<Method>()
        val seenNames = HashSet<String>()

        // The superclass itself is appended after its ancestors, so its declared methods are
        // offered to addOverridable last.
        val inheritedClasses = superType.superclassChain().also { it.add(superType) }
        // methodsByName and seenNames are shared across every addOverridable call, so the results
        // from the class chain and the interfaces build up in one list.
        inheritedClasses.forEach { type -> DexTypes.addOverridable(type.declaredMethods.asSequence(), methodsByName, seenNames) }
        interfaces.forEach { iface -> DexTypes.addOverridable(iface.methods.asSequence(), methodsByName, seenNames) }

        val overridable = methodsByName.filter { it.name in allowed }
        // Non-abstract methods also get a SuperMethodSmali block; abstract ones get only the
        // override from OverrideMethodSmali.
        val delegated = overridable.filterNot { Modifier.isAbstract(it.modifiers) }

        // trimIndent strips the shared leading whitespace and blank edge lines left by the string
        // template.
        val classHeader = ("\n.class public L" + internalClassName + ";\n.super L" + DexTypes.internalName(superType) +
                ";\n.source \"\"\n\n.implements L" + DexTypes.internalName(V8GeneratedClass::class.java) + ";\n" +
                interfaces.joinToString("\n", transform = InterfaceSmali) +
                "\n\n.field private final delegates:L" + ClassGenerator.delegatesType + ";\n            ").trimIndent()
        val classDefinition = ("\n" + classHeader + "\n\n" +
                superConstructors.joinToString("\n", transform = ConstructorSmali(internalClassName, superType)) + "\n\n" +
                delegated.joinToString("\n", transform = SuperMethodSmali) + "\n\n" +
                overridable.joinToString("\n", transform = OverrideMethodSmali(internalClassName)) +
                "\n            ").trimIndent()

        val path = outputFile.path

        // Parse the generated smali source and assemble it into a dex file at the output path
        val dexBuilder = DexBuilder(Opcodes.getDefault())
        val lexer = smaliFlexLexer(StringReader(classDefinition), 15)
        val tokens = CommonTokenStream(lexer)
        val parser = smaliParser(tokens)
        parser.setVerboseErrors(false)
        parser.setAllowOdex(false)
        parser.setApiLevel(15)
        val parsedFile = parser.smali_file()
        var generated = false
        // The tree walker runs only if neither the parser nor the lexer reported a syntax error;
        // otherwise generated stays false and the throw below fires.
        if (parser.numberOfSyntaxErrors <= 0 && lexer.numberOfSyntaxErrors <= 0) {
            val treeStream = CommonTreeNodeStream(parsedFile.tree)
            treeStream.tokenStream = tokens
            val treeWalker = smaliTreeWalker(treeStream)
            treeWalker.setApiLevel(15)
            treeWalker.setVerboseErrors(false)
            treeWalker.setDexBuilder(dexBuilder)
            treeWalker.smali_file()
            // Errors found while walking the tree also leave generated false, so nothing is
            // written to disk.
            if (treeWalker.numberOfSyntaxErrors == 0) {
                val dataStore = MemoryDataStore()
                try {
                    dexBuilder.writeTo(dataStore)
                    // Adler32 over everything from offset 12, stored little-endian at offset 8
                    val checksum = Adler32()
                    val temp = ByteArray(4096)
                    val stream = dataStore.readAt(12)
                    while (true) {
                        val n = stream.read(temp)
                        if (n < 0) break
                        checksum.update(temp, 0, n)
                    }
                    val output = dataStore.outputAt(8)
                    val out = checksum.value.toInt()
                    // OutputStream.write keeps only the low 8 bits, so shifting writes the bytes
                    // low first: 0x01020304 is written as 04 03 02 01.
                    output.write(out)
                    output.write(out shr 8)
                    output.write(out shr 16)
                    output.write(out shr 24)
                    output.close()
                    // The file is written only after the checksum bytes are patched into the
                    // in-memory data.
                    File(path).writeBytes(dataStore.data)
                } finally {
                    // The data store is closed even if writing or checksumming throws.
                    dataStore.close()
                }
                generated = true
            }
        }
        if (!generated) throw RuntimeException("Cannot generate class $className")
        // Loading happens only after the dex file exists at outputPath.
        classResolver.loader.load(outputPath)
    }
}
