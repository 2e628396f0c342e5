/*
 * Checks ServiceManager.getService against sample services compiled into a temp folder at test
 * time. The classes are loaded through a URLClassLoader and called by reflection, because their
 * types are not on the test classpath. An interface with no generated proxy or finder entry gives
 * null.
 */
package com.bytedance.news.common.service.manager

import com.bytedance.news.common.service.example.SAMPLE
import com.bytedance.news.common.service.example.compileServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.net.URLClassLoader

private interface Unregistered : IService

class ServiceManagerTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun getServiceLoadsTheImplementationThroughTheProcessorsProxy() {
        compileServices(SAMPLE, tmp.root)
        val loader = URLClassLoader(arrayOf(File(tmp.root, "classes").toURI().toURL()), javaClass.classLoader)
        val clock = ServiceManager.getService(loader.loadClass("sample.Clock"))
        assertEquals(42L, clock.javaClass.getMethod("now").invoke(clock))
        // A second lookup returns the very same instance, so the first one is cached.
        assertSame(clock, ServiceManager.getService(loader.loadClass("sample.Clock")))
        val greeter = ServiceManager.getService(loader.loadClass("sample.Greeter"))
        assertEquals("Hello, you", greeter.javaClass.getMethod("greet", String::class.java).invoke(greeter, "you"))
    }

    @Test
    fun getServiceIsNullWithoutProxyOrFinderEntry() {
        assertNull(ServiceManager.getService(Unregistered::class.java))
    }
}
