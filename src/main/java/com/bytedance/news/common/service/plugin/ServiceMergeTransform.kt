/*
 * Rewrites the ServiceFinder class during an Android build so that it carries the service
 * implementations declared by generated proxy classes. The transform first scans every jar and
 * directory input for classes ending in the proxy suffix. It reads each one with ASM and stores
 * the interface name, implementation name and an optional static factory call in a collector keyed
 * by interface. If the project has the Mira plugin extension, it only checks that each collected
 * interface lies under an allowed package, then copies the inputs unchanged. Otherwise the jar
 * holding ServiceFinder gets that class rewritten from the collector, and outside the "debug"
 * variant the proxy classes are kept out of the output.
 */
package com.bytedance.news.common.service.plugin

import com.android.build.api.transform.Format
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Status
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.mira.plugin.MiraPluginExtension
import com.bytedance.news.common.service.plugin.asm.ServiceFinderClassAdapter
import com.bytedance.news.common.service.plugin.utils.copyExceptClass
import com.bytedance.news.common.service.plugin.utils.copyJar

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.jar.JarFile

import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.gradle.api.Project
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.LdcInsnNode
import org.objectweb.asm.tree.MethodInsnNode

/**
 * The project is used to look up build extensions and to walk the files of directory inputs.
 */
class ServiceMergeTransform(private val project: Project) : Transform() {

    /**
     * Full-project scope means proxies from every module and dependency are seen, but every class
     * must also be written to the output or it is lost from the build.
     */
    override fun getScopes() = TransformManager.SCOPE_FULL_PROJECT

    override fun getInputTypes(): Set<QualifiedContent.ContentType> = TransformManager.CONTENT_CLASS

    override fun getName() = "ServiceMergeTransform"

    /**
     * Even in incremental runs the scan in loadCollectorByAsm reads every jar that is not removed
     * and every directory in full, so the collector is always complete.
     */
    override fun isIncremental() = true

    @Throws(IOException::class)
    override fun transform(transformInvocation: TransformInvocation) {
        val context = transformInvocation.context
        // Exact match only, so a variant named "freeDebug" counts as non-debug and its proxy
        // classes are stripped.
        val isDebug = context.variantName == "debug"

        // Absolute paths of jars and class files that contain proxies; it is filled only outside
        // debug and is used to filter the copies below.
        val dirtyFilePaths = HashSet<String>()
        // Jar entry names of proxy classes, such as "com/a/Foo__ServiceProxy.class", passed to
        // copyExceptClass.
        val proxyClasses = HashSet<String>()
        // The scan must finish before any output is written, because both the ServiceFinder
        // rewrite and the proxy filtering depend on its results.
        val collector = loadCollectorByAsm(transformInvocation, isDebug, dirtyFilePaths, proxyClasses)

        //是个插件 跳过transform
        val extension = project.extensions.findByType(MiraPluginExtension::class.javaObjectType)
        if (extension != null) {
            val miraPlugin = extension.packageName
            println("ServiceManager find miraPlugin : $miraPlugin")
            val smExtension = project.extensions.findByType(ServiceManagerExtension::class.java)
            // An empty package name would let any prefix match, so the build fails here instead.
            if (miraPlugin.isEmpty()) {
                throw RuntimeException("Mira plugin package can't be empty")
            } else {    //校验此plugin包名是否都已mira开头
                // The allowed prefixes are the plugin package plus any extra packages configured
                // in ServiceManagerExtension.
                val allowPluginPkg = arrayListOf(miraPlugin)
                smExtension?.pluginExtraPackages?.apply {
                    allowPluginPkg.addAll(this)
                }
                // Keys are internal names, so "com/a/IFoo" becomes "com.a.IFoo" and passes with
                // prefix "com.a". The check is a plain startsWith, so that prefix also accepts
                // "com.ab.IFoo".
                collector.keys.forEach {
                    val ljPkg = it.replace("/", ".")
                    var isFind = false
                    allowPluginPkg.forEach { appPkg ->
                        if (ljPkg.startsWith(appPkg)) {
                            isFind = true
                        }
                    }
                    if (!isFind) {
                        throw RuntimeException("plugin service $ljPkg must start with one of $allowPluginPkg")
                    }
                }

                // In plugin mode nothing is rewritten or removed: every jar is copied unless it
                // was removed, and directories are copied whole even in incremental runs.
                transformInvocation.inputs.forEach { input ->
                    input.jarInputs.forEach { inputJar ->
                        val dest = transformInvocation.outputProvider.getContentLocation(
                            inputJar.name,
                            inputJar.contentTypes,
                            inputJar.scopes,
                            Format.JAR
                        )
                        if (transformInvocation.isIncremental && inputJar.status == Status.REMOVED) {
                            FileUtils.deleteQuietly(dest)
                        } else FileUtils.copyFile(inputJar.file, dest)
                    }
                    input.directoryInputs.forEach { directoryInput ->
                        val dest = transformInvocation.outputProvider.getContentLocation(
                            directoryInput.name,
                            directoryInput.contentTypes,
                            directoryInput.scopes,
                            Format.DIRECTORY
                        )
                        FileUtils.copyDirectory(directoryInput.file, dest)
                    }
                }
                // Returning here skips the ServiceFinder rewrite and the proxy filtering of the
                // normal pass.
                return
            }
        }

        transformInvocation.inputs.forEach { input ->
            input.jarInputs.forEach { inputJar ->
                if (transformInvocation.isIncremental && inputJar.status == Status.REMOVED) {
                    // The output of a removed jar is deleted and the rest of the work for that jar
                    // is skipped.
                    FileUtils.deleteQuietly(transformInvocation.outputProvider.getContentLocation(inputJar.name, inputJar.contentTypes, inputJar.scopes, Format.JAR))
                    return@forEach
                }
                val file = inputJar.file
                // The jar stays open until the close after all branches have run.
                val inputJarFile = JarFile(file)
                // Only the jar that contains ServiceFinder is rewritten.
                val targetMethodEntry = inputJarFile.getJarEntry(SERVICE_LOADER_PATH)

                val dest = transformInvocation.outputProvider.getContentLocation(
                    inputJar.name,
                    inputJar.contentTypes,
                    inputJar.scopes,
                    Format.JAR
                )


                // The jar is rebuilt whatever its incremental status, because a change in any
                // other input can change the collector.
                if (targetMethodEntry != null) {
                    val inputStream = inputJarFile.getInputStream(targetMethodEntry)
                    val classReader = ClassReader(inputStream)
                    // COMPUTE_FRAMES makes ASM recalculate stack map frames for whatever bytecode
                    // the adapter emits.
                    val classWriter = ClassWriter(ClassWriter.COMPUTE_FRAMES)

                    val classVisitor = ServiceFinderClassAdapter(classWriter, collector)
                    classReader.accept(classVisitor, ClassReader.SKIP_DEBUG)
                    // copyJar receives the source jar, the output location, the entry path and the
                    // new bytes for that entry.
                    copyJar(
                        inputJar.file, dest,
                        SERVICE_LOADER_PATH,
                        classWriter.toByteArray()
                    )
                    IOUtils.closeQuietly(inputStream)
                } else {
                    // In a full build every jar is written. Jars recorded as holding proxies go
                    // through copyExceptClass together with the proxy entry names.
                    if (!transformInvocation.isIncremental) {
                        if (dirtyFilePaths.contains(inputJar.file.absolutePath)) {
                            copyExceptClass(inputJar.file, dest, proxyClasses)
                        } else FileUtils.copyFile(inputJar.file, dest)
                    } else {
                        when (inputJar.status) {
                            // Nothing is written, so the output from the previous run is kept.
                            Status.NOTCHANGED -> {

                            }
                            // Added and changed jars follow the same proxy-aware copy as in a full
                            // build.
                            Status.ADDED, Status.CHANGED -> {
                                if (dirtyFilePaths.contains(inputJar.file.absolutePath)) {
                                    copyExceptClass(inputJar.file, dest, proxyClasses)
                                } else FileUtils.copyFile(inputJar.file, dest)
                            }
                            Status.REMOVED -> {
                                FileUtils.forceDelete(dest)
                            }
                            else -> {

                            }
                        }
                    }
                }
                inputJarFile.close()
            }

            input.directoryInputs.forEach { directoryInput ->
                val dest = transformInvocation.outputProvider.getContentLocation(
                    directoryInput.name,
                    directoryInput.contentTypes,
                    directoryInput.scopes,
                    Format.DIRECTORY
                )
                // Incremental directories handle only the files reported as changed, mapped by
                // relative path to the same place under the output directory.
                if (transformInvocation.isIncremental) {
                    directoryInput.changedFiles.forEach { (file, status) ->
                        when (status) {
                            Status.NOTCHANGED -> {

                            }
                            Status.ADDED, Status.CHANGED -> {
                                // Proxy class files recorded by the scan are not copied; only
                                // their names are logged.
                                if (!dirtyFilePaths.contains(file.absolutePath)) {
                                    val destFile = File(dest, file.toRelativeString(directoryInput.file))
                                    if (file.isDirectory) {
                                        // The true flag overwrites an existing output file or
                                        // tree.
                                        file.copyRecursively(destFile, true)
                                    } else {
                                        file.copyTo(destFile, true)
                                    }
                                } else {
                                    println(
                                        String.format(
                                            "Remove class : %s", file.name
                                        )
                                    )
                                }
                            }
                            Status.REMOVED -> {
                                // The file is deleted from the output tree. Commons IO forceDelete
                                // throws if the path does not exist.
                                FileUtils.forceDelete(
                                    File(
                                        dest,
                                        file.toRelativeString(directoryInput.file)
                                    )
                                )
                            }
                            else -> {

                            }
                        }
                    }
                } else {
                    //在copyFile之前 先把该代理class删除了 这样就保证了所有的代理class
                    FileUtils.copyDirectory(
                        directoryInput.file, dest,
                        { pathFilter ->
                            if (dirtyFilePaths.contains(pathFilter.absolutePath)) {
                                println(
                                    String.format(
                                        "Remove class : %s", pathFilter.name
                                    )
                                )
                                // Returning false from the filter leaves the proxy file out of the
                                // copy. The trailing true keeps the file dates.
                                false
                            } else true
                        }, true
                    )
                }
            }
        }
    }

    /**
     * Reads every proxy class in all inputs and returns the interface-to-implementation map. As a
     * side effect it fills the two sets given by the caller.
     */
    private fun loadCollectorByAsm(
        transformInvocation: TransformInvocation,
        isDebug: Boolean,
        dirtyFilePaths: MutableSet<String>,
        proxyClasses: MutableSet<String>
    ): UniqueHashMap<String, ServiceImplInfo> {
        val collector = UniqueHashMap<String, ServiceImplInfo>()

        transformInvocation.inputs.forEach { input ->
            input.jarInputs.forEach { inputJar ->
                if (transformInvocation.isIncremental && inputJar.status == Status.REMOVED) {
                    inputJar.file.delete()
                    return@forEach
                }
                val file = inputJar.file
                val jar = JarFile(file)
                val enumeration = jar.entries()
                while (enumeration.hasMoreElements()) {
                    val jarEntry = enumeration.nextElement()
                    val entryName = jarEntry.name
                    // Proxies are found by name alone, for example
                    // "com/a/Foo__ServiceProxy.class". Other entries are never parsed.
                    if (entryName.endsWith(PROXY_CLASS_SUFFIX)) {
                        val inputStream = jar.getInputStream(jarEntry)
                        val classReader = ClassReader(inputStream)
                        // A tree node is used so that parseServiceProxy can walk method
                        // instructions freely.
                        val classNode = ClassNode(Opcodes.ASM5)
                        classReader.accept(classNode, ClassReader.SKIP_DEBUG)
                        val collectorPair = parseServiceProxy(classNode, inputJar.file.absolutePath)
                        if (collectorPair != null) {
                            // Entries are keyed by the interface internal name returned from
                            // parseServiceProxy.
                            collector[collectorPair.first] = collectorPair.second
                        }
                        // The jar path and the entry name are both recorded, so the jar can be
                        // copied without that entry. In debug neither is recorded and proxies stay
                        // in the output.
                        if (!isDebug) {
                            dirtyFilePaths += inputJar.file.absolutePath
                            proxyClasses += jarEntry.name
                        }
                        IOUtils.closeQuietly(inputStream)
                    }
                }
                jar.close()
            }
            input.directoryInputs.forEach { directoryInput ->
                project.fileTree(directoryInput.file).forEach { file ->
                    if (!file.exists()) return@forEach
                    // For directories only the file path is recorded, because the directory copy
                    // filters files by absolute path.
                    if (file.absolutePath.endsWith(PROXY_CLASS_SUFFIX)) {
                        val inputStream = FileInputStream(file)
                        val classReader = ClassReader(inputStream)
                        val classNode = ClassNode(Opcodes.ASM5)
                        classReader.accept(classNode, ClassReader.SKIP_DEBUG)
                        val collectorPair = parseServiceProxy(classNode, file.absolutePath)
                        if (collectorPair != null) {
                            collector[collectorPair.first] = collectorPair.second
                        }
                        if (!isDebug) {
                            dirtyFilePaths += file.absolutePath
                        }
                        IOUtils.closeQuietly(inputStream)
                    }
                }
            }
        }
        
        return collector
    }

    /**
     * Returns null unless the class implements exactly one interface and that interface is
     * IServiceProxy, or unless collectService yields both names.
     */
    private fun parseServiceProxy(classNode: ClassNode, absolutePath: String): Pair<String, ServiceImplInfo>? {
        if (classNode.interfaces.size == 1) {
            if (classNode.interfaces.first() != SERVICE_PROXY_INTERFACE) return null
            val collectServiceMethod = classNode.methods.firstOrNull { it.name == "collectService" }
            var target: String? = null
            var impl: String? = null
            // The first string constant is the service interface, the last one the implementation
            if (collectServiceMethod != null) {
                // Each string constant after the first overwrites impl. A method with only one
                // string constant leaves impl null, and the result is null.
                for (instruction in collectServiceMethod.instructions) {
                    if (instruction is LdcInsnNode) {
                        val constStr = instruction.cst
                        if (constStr is String) {
                            if (target == null) {
                                target = constStr
                            } else impl = constStr
                        }
                    }
                }
            }

            // Dotted names become internal names, so "com.a.IFoo" becomes "com/a/IFoo", matching
            // the collector keys and the package check.
            target = target?.replace(".", "/")
            impl = impl?.replace(".", "/")

            if (target != null && impl != null) {
                // The first static call in newInstance supplies the factory method name, owner and
                // descriptor for ServiceImplInfo.
                val newInstance = classNode.methods.firstOrNull { it.name == "newInstance" }
                if (newInstance != null) {
                    for (instruction in newInstance.instructions) {
                        if (instruction is MethodInsnNode) {
                            if (instruction.opcode == Opcodes.INVOKESTATIC) {
                                return Pair(
                                    target, ServiceImplInfo(
                                        impl,
                                        instruction.name,
                                        instruction.owner,
                                        instruction.desc,
                                        absolutePath
                                    )
                                )
                            }
                        }
                    }
                }
                // With no newInstance method or no static call in it, the factory fields are left
                // null.
                return Pair(target, ServiceImplInfo(impl, null, null, null, absolutePath))
            }
        }

        return null
    }

    companion object {
        /**
         * Matched against jar entry names and absolute file paths when looking for proxy classes.
         */
        const val PROXY_CLASS_SUFFIX = "__ServiceProxy.class"
        /**
         * Internal name compared with the single interface of a candidate proxy class.
         */
        const val SERVICE_PROXY_INTERFACE = "com/bytedance/news/common/service/manager/IServiceProxy"
        /**
         * Jar entry path of the class that is rewritten with the collected services.
         */
        const val SERVICE_LOADER_PATH = "com/bytedance/news/common/service/manager/ServiceFinder.class"
    }
}
