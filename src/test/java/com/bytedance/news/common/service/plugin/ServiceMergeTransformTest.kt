/*
 * Runs the service merge transform over compiled sample classes and a manager jar, then loads the
 * output to see what it holds. In debug the generated __ServiceProxy classes stay and
 * ServiceFinder is rewritten to find implementations. In release the proxies are removed and
 * ServiceManager serves through the finder. Two implementations of one service fail the build, and
 * with a Mira plugin extension only the plugin's allowed packages are checked and the classes are
 * copied.
 */
package com.bytedance.news.common.service.plugin

import com.bytedance.mira.plugin.MiraPluginExtension
import com.bytedance.news.common.service.example.SAMPLE
import com.bytedance.news.common.service.example.call
import com.bytedance.news.common.service.example.compileServices
import com.bytedance.news.common.service.example.managerJar
import com.bytedance.news.common.service.example.outputLoader
import com.bytedance.news.common.service.example.proxiesIn
import com.bytedance.news.common.service.example.runTransform
import com.bytedance.news.common.service.manager.ServiceFinder
import com.bytedance.news.common.service.manager.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class ServiceMergeTransformTest {
    @get:Rule val tmp = TemporaryFolder()

    private val proxies = setOf("Greeter__ServiceProxy.class", "Clock__ServiceProxy.class")

    /**
     * Compiles the sources into a fresh folder with the given name and returns its classes
     * subfolder, so several inputs can sit side by side in one test.
     */
    private fun compiled(name: String, sources: Map<String, String> = SAMPLE): File =
        File(tmp.newFolder(name), "classes").also { compileServices(sources, it.parentFile) }

    @Test
    fun debugKeepsTheProxiesAndRewritesTheFinder() {
        val out = tmp.newFolder("out")
        runTransform("debug", listOf(compiled("app")), managerJar(tmp.newFile("manager.jar")), out)
        assertEquals(proxies, proxiesIn(out))
        assertEquals("sample.GreeterImpl", call(outputLoader(out), ServiceFinder::class.java, "findService", "sample.Greeter")!!.javaClass.name)
    }

    @Test
    fun releaseStripsTheProxiesAndServesThroughTheFinder() {
        val out = tmp.newFolder("out")
        runTransform("release", listOf(compiled("app")), managerJar(tmp.newFile("manager.jar")), out)
        assertEquals(emptySet<String>(), proxiesIn(out))
        val clock = call(outputLoader(out), ServiceManager::class.java, "getService", "sample.Clock")!!
        assertEquals(42L, clock.javaClass.getMethod("now").invoke(clock))
    }

    @Test
    fun twoImplementationsOfOneServiceFail() {
        // These are the sample sources with GreeterImpl's text changed, so the second input
        // carries another implementation of sample.Greeter.
        val other = SAMPLE + ("sample/GreeterImpl.java" to SAMPLE.getValue("sample/GreeterImpl.java").replace("Hello", "Hi"))
        val e = assertThrows(IllegalStateException::class.java) {
            runTransform("debug", listOf(compiled("a"), compiled("b", other)), managerJar(tmp.newFile("manager.jar")), tmp.newFolder("out"))
        }
        assertTrue(e.message, e.message!!.startsWith("sample/Greeter has two implementations"))
    }

    @Test
    fun miraPluginOnlyChecksServicePackagesAndCopies() {
        val classes = compiled("app")
        val jar = managerJar(tmp.newFile("manager.jar"))
        val out = tmp.newFolder("out")
        val mira = MiraPluginExtension().apply { packageName = "plugin.own" }
        val extensions = mapOf(MiraPluginExtension::class.java to mira, ServiceManagerExtension::class.java to
            ServiceManagerExtension().apply { pluginExtraPackages = listOf("sample") })
        runTransform("release", listOf(classes), jar, out, extensions)
        assertEquals(proxies, proxiesIn(out))
        // For a plugin the finder is not rewritten, so it finds no Greeter, while the proxies are
        // copied through.
        assertNull(call(outputLoader(out), ServiceFinder::class.java, "findService", "sample.Greeter"))
        val e = assertThrows(RuntimeException::class.java) {
            // Without pluginExtraPackages the sample package lies outside plugin.own, so the
            // transform throws, and the message ends with the list of allowed prefixes.
            runTransform("release", listOf(classes), jar, tmp.newFolder("out2"), mapOf(MiraPluginExtension::class.java to mira))
        }
        assertTrue(e.message, e.message!!.endsWith("must start with one of [plugin.own]"))
    }
}
