/*
 * Compiles Java sources with the service annotation processor, then reads the generated proxy
 * sources and the compile diagnostics. Each service interface gets a __ServiceProxy that builds
 * its implementation through a constructor or a factory and records the
 * interface-to-implementation pair. Generic service interfaces are handled, and misuse fails the
 * compile with fixed messages.
 */
package com.bytedance.news.common.service.processor

import com.bytedance.news.common.service.example.SAMPLE
import com.bytedance.news.common.service.example.compileServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import javax.tools.Diagnostic

class ServiceProcessorTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun writesAProxyPerServiceWithConstructorOrFactory() {
        val errors = compileServices(SAMPLE, tmp.root).diagnostics.filter { it.kind == Diagnostic.Kind.ERROR }
        assertEquals(emptyList<Any>(), errors)
        val greeter = File(tmp.root, "generated/sample/Greeter__ServiceProxy.java").readText()
        assertTrue(greeter, "class Greeter__ServiceProxy implements IServiceProxy<Greeter>" in greeter)
        assertTrue(greeter, "return new sample.GreeterImpl();" in greeter)
        // The proxy records the interface's qualified name against the implementation's qualified
        // name.
        assertTrue(greeter, "services.put(\"sample.Greeter\",\"sample.GreeterImpl\");" in greeter)
        val clock = File(tmp.root, "generated/sample/Clock__ServiceProxy.java").readText()
        // Clock's implementation is built by a static factory on FixedClock rather than by a
        // constructor.
        assertTrue(clock, "return sample.FixedClock.create();" in clock)
        // The proxy is compiled as well, not only written out as source.
        assertTrue(File(tmp.root, "classes/sample/Clock__ServiceProxy.class").isFile)
    }

    @Test
    fun writesAProxyForAServiceWithTypeArguments() {
        val sources = mapOf(
            "gen/Store.java" to "package gen; public interface Store<T> extends com.bytedance.news.common.service.manager.IService { T get(); }",
            "gen/TextStore.java" to "package gen; @com.bytedance.news.common.service.manager.annotation.ServiceImpl" +
                " public class TextStore implements Store<String> { public String get() { return \"\"; } }")
        val errors = compileServices(sources, tmp.root).diagnostics.filter { it.kind == Diagnostic.Kind.ERROR }
        assertEquals(emptyList<Any>(), errors)
        val store = File(tmp.root, "generated/gen/Store__ServiceProxy.java").readText()
        // TextStore implements Store<String>, yet the entry uses the plain name gen.Store without
        // the type argument.
        assertTrue(store, "services.put(\"gen.Store\",\"gen.TextStore\");" in store)
    }

    @Test
    fun failsTheCompileForAClassWithoutServiceOrWithABadFactory() {
        val sources = mapOf(
            "bad/Plain.java" to "package bad; @com.bytedance.news.common.service.manager.annotation.ServiceImpl public class Plain implements Runnable { public void run() {} }",
            "bad/IThing.java" to "package bad; public interface IThing extends com.bytedance.news.common.service.manager.IService {}",
            "bad/Thing.java" to "package bad; import com.bytedance.news.common.service.manager.annotation.*; @ServiceImpl public class Thing implements IThing {" +
                " @ServiceImplFactory public Thing make() { return this; } }")
        val errors = compileServices(sources, tmp.root).diagnostics
            .filter { it.kind == Diagnostic.Kind.ERROR }.map { it.getMessage(null) }
        // Plain implements no interface that extends IService. Thing marks an instance method that
        // returns this as its factory, which the processor rejects as an invalid service
        // constructor.
        assertEquals(listOf("bad.Plain must implement an interface extends from IService!!!", "Invalid service constructor"), errors)
    }
}
