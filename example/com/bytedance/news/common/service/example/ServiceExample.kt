/*
 * Exercises the service plugin end to end outside Gradle. It compiles the sample Java sources with
 * ServiceProcessor, which writes proxy sources, and packs the service runtime classes into a jar.
 * It then runs ServiceMergeTransform for a debug and a release variant over the classes folder and
 * that jar, with every Gradle and transform API object faked by the dynamic proxies from host.
 * Each variant's outputs are read through a class loader whose parent is the platform loader, so
 * ServiceManager and ServiceFinder come from the transformed copies, and call reaches their static
 * methods by reflection.
 */
package com.bytedance.news.common.service.example

import com.android.build.api.transform.Context
import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.Status
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformInvocation
import com.android.build.api.transform.TransformOutputProvider
import com.bytedance.news.common.service.manager.IService
import com.bytedance.news.common.service.manager.IServiceProxy
import com.bytedance.news.common.service.manager.ServiceFinder
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.news.common.service.plugin.ServiceMergeTransform
import com.bytedance.news.common.service.processor.ServiceProcessor
import org.gradle.api.Project
import org.gradle.api.file.ConfigurableFileTree
import org.gradle.api.plugins.ExtensionContainer
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.net.URLClassLoader
import java.nio.file.Files
import java.util.ServiceLoader
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import javax.annotation.processing.Processor
import javax.tools.DiagnosticCollector
import javax.tools.JavaFileObject
import javax.tools.ToolProvider

/** Two services: one built by its constructor, one by its @ServiceImplFactory method. */
val SAMPLE = mapOf(
    "sample/Greeter.java" to "package sample; public interface Greeter extends com.bytedance.news.common.service.manager.IService { String greet(String name); }",
    "sample/GreeterImpl.java" to "package sample; @com.bytedance.news.common.service.manager.annotation.ServiceImpl " +
        "public class GreeterImpl implements Greeter { public String greet(String name) { return \"Hello, \" + name; } }",
    "sample/Clock.java" to "package sample; public interface Clock extends com.bytedance.news.common.service.manager.IService { long now(); }",
    "sample/FixedClock.java" to "package sample; import com.bytedance.news.common.service.manager.annotation.*; @ServiceImpl public class FixedClock implements Clock {" +
        " private final long time; private FixedClock(long time) { this.time = time; }" +
        " @ServiceImplFactory public static FixedClock create() { return new FixedClock(42); } public long now() { return time; } }"
)

/** Compiles sources (path to text) into out/classes with the registered ServiceProcessor; its proxies' sources go to out/generated. */
fun compileServices(sources: Map<String, String>, out: File): DiagnosticCollector<JavaFileObject> {
    // Each source is written under out/src at its relative path, with parent folders created
    // first.
    val srcDir = File(out, "src")
    val files = sources.map { (path, text) -> File(srcDir, path).apply { parentFile.mkdirs(); writeText(text) } }
    val classes = File(out, "classes").apply { mkdirs() }
    val generated = File(out, "generated").apply { mkdirs() }
    // Needs a JDK: on a runtime without a system compiler this is null and the next call fails.
    val javac = ToolProvider.getSystemJavaCompiler()
    val diagnostics = DiagnosticCollector<JavaFileObject>()
    val fileManager = javac.getStandardFileManager(diagnostics, null, null)
    // The class path is the folder or jar that IService was loaded from, so the sample sources
    // compile against the service runtime.
    val classPath = File(IService::class.java.protectionDomain.codeSource.location.toURI()).path
    // -d sets the class output folder and -s the folder for sources generated by annotation
    // processors.
    val options = listOf("-d", classes.path, "-s", generated.path, "-classpath", classPath)
    val task = javac.getTask(null, fileManager, diagnostics, options, null, fileManager.getJavaFileObjectsFromFiles(files))
    // Setting processors turns off the compiler's own discovery, so only ServiceProcessor
    // instances found by ServiceLoader run.
    task.setProcessors(ServiceLoader.load(Processor::class.java).filterIsInstance<ServiceProcessor>())
    // The success flag is dropped; errors surface only through the returned diagnostics.
    task.call()
    fileManager.close()
    return diagnostics
}

/** A jar holding the service runtime, ServiceFinder among it, as the app's library jar would. */
fun managerJar(file: File): File {
    JarOutputStream(file.outputStream()).use { jar ->
        for (c in listOf(ServiceManager::class.java, ServiceFinder::class.java, IService::class.java, IServiceProxy::class.java)) {
            // Entry paths mirror package names, e.g. a.b.C becomes a/b/C.class.
            jar.putNextEntry(JarEntry(c.name.replace('.', '/') + ".class"))
            // A resource name without a slash is resolved relative to the class's own package, so
            // the simple name finds its class file; this matches top-level classes only.
            c.getResourceAsStream(c.simpleName + ".class")!!.use { it.copyTo(jar) }
        }
    }
    return file
}

/** Answers the calls named in answers (by method name, with the call's arguments); default methods run as written. */
inline fun <reified T> host(vararg answers: Pair<String, (Array<Any?>) -> Any?>): T {
    // Answers are keyed by method name alone, so overloads share one answer, and toMap keeps the
    // last pair when a name repeats.
    val map = answers.toMap()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        val answer = map[method.name]
        when {
            // args is null for calls with no arguments, so an empty array is passed instead.
            answer != null -> answer(args ?: emptyArray())
            // invokeDefault needs Java 16 or later.
            method.isDefault -> InvocationHandler.invokeDefault(proxy, method, *(args ?: emptyArray()))
            // Answering toString lets fakes be printed; equals, hashCode and any other unanswered
            // method throw.
            method.name == "toString" -> T::class.java.simpleName
            else -> throw UnsupportedOperationException(method.name)
        }
    } as T
}

/**
 * The host's part: runs ServiceMergeTransform for variant over the class folders dirs and the jar; the
 * outputs go to out. extensions are the project's extensions by type.
 */
fun runTransform(variant: String, dirs: List<File>, jar: File, out: File, extensions: Map<Class<*>, Any> = emptyMap()) {
    // findByType returns the extension registered for the requested class, or null when there is
    // none. fileTree's iterator walks every file under the File passed as its first argument.
    val project = host<Project>(
        "getExtensions" to { _ -> host<ExtensionContainer>("findByType" to { a -> extensions[a[0]] }) },
        "fileTree" to { a -> host<ConfigurableFileTree>("iterator" to { _ -> (a[0] as File).walk().filter { it.isFile }.iterator() }) })
    // The jar is reported as newly added, under its file name without extension.
    val jarInput = host<JarInput>("getFile" to { _ -> jar }, "getName" to { _ -> jar.nameWithoutExtension },
        "getStatus" to { _ -> Status.ADDED }, "getContentTypes" to { _ -> emptySet<Any>() }, "getScopes" to { _ -> emptySet<Any>() })
    // Folders are named by index: dir0, dir1 and so on.
    val dirInputs = dirs.mapIndexed { i, dir -> host<DirectoryInput>("getFile" to { _ -> dir }, "getName" to { _ -> "dir$i" },
        "getContentTypes" to { _ -> emptySet<Any>() }, "getScopes" to { _ -> emptySet<Any>() }) }
    // a[0] is the requested name and a[3] the format, so the jar "manager" maps to out/manager.jar
    // and dir0 maps to the folder out/dir0.
    val outputs = host<TransformOutputProvider>("getContentLocation" to { a ->
        File(out, if (a[3] == Format.JAR) "${a[0]}.jar" else a[0] as String) })
    // A single non-incremental invocation with one TransformInput holding the jar and all the
    // folders.
    ServiceMergeTransform(project).transform(host<TransformInvocation>(
        "getContext" to { _ -> host<Context>("getVariantName" to { _ -> variant }) },
        "getInputs" to { _ -> listOf(host<TransformInput>("getJarInputs" to { _ -> listOf(jarInput) }, "getDirectoryInputs" to { _ -> dirInputs })) },
        "getOutputProvider" to { _ -> outputs },
        "isIncremental" to { _ -> false }))
}

/** A class loader over the transform's outputs, apart from this program's classes. */
fun outputLoader(out: File) = URLClassLoader(out.listFiles()!!.sorted().map { it.toURI().toURL() }.toTypedArray(), ClassLoader.getPlatformClassLoader())

/** The names of the proxy classes in folder. */
fun proxiesIn(folder: File) = folder.walk().filter { it.name.endsWith("__ServiceProxy.class") }.map { it.name }.toSet()

/** Calls the static method name of ServiceManager or ServiceFinder as loaded by loader for the service named service. */
fun call(loader: ClassLoader, owner: Class<*>, name: String, service: String): Any? =
    loader.loadClass(owner.name).getMethod(name, Class::class.java).invoke(null, loader.loadClass(service))

fun main() {
    // Every file of the run lives under this temporary folder, which is removed at the end.
    val work = Files.createTempDirectory("services").toFile()
    // Compiler errors and warnings are printed but do not stop the run.
    compileServices(SAMPLE, work).diagnostics.forEach { println(it) }
    val classes = File(work, "classes")
    val jar = managerJar(File(work, "manager.jar"))
    println("Proxies written: " + File(work, "generated").walk().filter { it.isFile }.map { it.name }.toList())
    for (variant in listOf("debug", "release")) {
        val out = File(work, variant)
        // With no extensions given, findByType answers null for every type.
        runTransform(variant, listOf(classes), jar, out)
        // use closes the loader when the variant's checks are done.
        outputLoader(out).use { loader ->
        println("$variant: proxies left " + proxiesIn(out))
        for (service in listOf("sample.Greeter", "sample.Clock")) {
            // Prints the class name of whatever findService returns, or null.
            println("  ServiceFinder.findService($service) -> " + call(loader, ServiceFinder::class.java, "findService", service)?.javaClass?.name)
        }
        println("  ServiceManager.getService(sample.Greeter).greet(\"host\") -> " +
            call(loader, ServiceManager::class.java, "getService", "sample.Greeter")!!.let { it.javaClass.getMethod("greet", String::class.java).invoke(it, "host") })
        }
    }
    // Deletes the whole work folder.
    work.deleteRecursively()
}
