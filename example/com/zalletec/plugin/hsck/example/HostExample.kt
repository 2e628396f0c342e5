package com.zalletec.plugin.hsck.example

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ss.bduploader.BDVideoUploader
import com.ss.bduploader.server.LocalUploadServer
import com.zalletec.plugin.hs.R
import com.zalletec.plugin.hsck.HuoShanModule
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import io.dcloud.feature.uniapp.common.UniSDKInstance
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicLong
import kotlin.system.exitProcess

/** The page's activity in the uni-app host: it hands activity results on to the loaded module. */
class HostActivity : AppCompatActivity() {
    var module: UniModule? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        module?.onActivityResult(requestCode, resultCode, data)
    }
}

/**
 * Plays the uni-app page: loads HuoShanModule over a host activity and makes the calls of
 * [calls] (each a method name and its arguments), printing the module's replies and the screen
 * open after each call. The upload server stand-in runs meanwhile, the uploader's host set to it.
 */
@RunWith(RobolectricTestRunner::class)
class HostPage {
    private val lastReply = AtomicLong()

    @Test
    fun play() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val module = HuoShanModule().apply { mUniSDKInstance = UniSDKInstance(activity) }
        activity.module = module
        val uploads = Files.createTempDirectory("uploads").toFile()
        val server = LocalUploadServer(uploads).start()
        BDVideoUploader.uploadHost = server.host
        val reported = HashSet<Dialog>()
        try {
            // the sandbox loads this class anew, so the calls come through a system property
            val calls = JSON.parseArray(System.getProperty(CALLS), String::class.java)
            for ((name, args) in split(calls)) {
                println("> $name ${args.joinToString(" ")}")
                call(module, name, args)
                ShadowDialog.getShownDialogs().filter { it.isShowing && reported.add(it) }.forEach {
                    println("  screen: host page with dialog [${texts(it.window!!.decorView).joinToString(" | ")}]")
                }
                generateSequence { shadowOf(activity).nextStartedActivityForResult }.forEach {
                    val target = activity.packageManager.resolveActivity(it.intent, 0)?.activityInfo?.name
                        ?: it.intent.component?.className
                    println("  screen: ${target ?: "none for " + it.intent.action} (action ${it.intent.action}, request ${it.requestCode})")
                }
            }
            uploads.walk().filter { it.isFile }.forEach { println("  upload server keeps ${it.relativeTo(uploads)} (${it.length()} bytes)") }
        } finally {
            server.stop()
        }
    }

    /** Calls the @UniJSMethod [name] as the host does: on the main thread or on a worker thread. */
    private fun call(module: HuoShanModule, name: String, args: List<String>) {
        val method = HuoShanModule::class.java.methods.firstOrNull {
            it.name == name && it.isAnnotationPresent(UniJSMethod::class.java)
        } ?: return println("  no such method")
        val callback = object : UniJSCallback {
            override fun invoke(data: Any?) = reply("reply", data)
            override fun invokeAndKeepAlive(data: Any?) = reply("reply (kept alive)", data)
        }
        val values = arguments(method, args) + callback
        lastReply.set(System.currentTimeMillis())
        val run = {
            try {
                method.invoke(module, *values.toTypedArray())
            } catch (e: InvocationTargetException) {
                println("  threw ${e.targetException}")
            }
        }
        val thread = if (method.getAnnotation(UniJSMethod::class.java).uiThread) {
            run()
            null
        } else {
            Thread { run() }.apply { start() }
        }
        // the main looper runs until the call is done and no reply has come for a second
        val end = System.currentTimeMillis() + 30_000
        do {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end &&
            (thread?.isAlive == true || System.currentTimeMillis() - lastReply.get() < 1000))
    }

    private fun reply(kind: String, data: Any?) {
        lastReply.set(System.currentTimeMillis())
        // long values (a base64 cover) are shortened to their start and length
        val shown = (data as? Map<*, *>)?.mapValues { (_, v) ->
            if (v is String && v.length > 300) v.take(40) + "… (${v.length} chars)" else v
        } ?: data
        println("  $kind: ${JSON.toJSONString(shown)}")
    }

    private fun arguments(method: Method, args: List<String>): List<Any?> =
        method.parameterTypes.dropLast(1).mapIndexed { i, type ->
            val arg = args.getOrNull(i)
            when (type) {
                JSONObject::class.java -> arg?.let { JSON.parseObject(it) }
                Int::class.javaPrimitiveType -> arg?.toInt() ?: 0
                else -> arg
            }
        }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun split(tokens: List<String>): List<Pair<String, List<String>>> {
        val names = HuoShanModule::class.java.methods.filter { it.isAnnotationPresent(UniJSMethod::class.java) }.map { it.name }
        val out = ArrayList<Pair<String, MutableList<String>>>()
        tokens.forEach { if (it in names || out.isEmpty()) out.add(it to ArrayList()) else out.last().second.add(it) }
        return out
    }

    companion object {
        const val CALLS = "hostpage.calls"
    }
}

/** The calls on the command line, e.g. `init {} start {"maxDuration":10} loadDraftList {}`. */
fun main(args: Array<String>) {
    System.setProperty(HostPage.CALLS, JSON.toJSONString(args))
    val result = JUnitCore.runClasses(HostPage::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
