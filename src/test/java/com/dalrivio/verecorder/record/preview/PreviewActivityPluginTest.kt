package com.dalrivio.verecorder.record.preview

import android.app.Activity
import android.content.Intent
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.demo.getPreviewViewModel
import com.dalrivio.verecorder.record.demo.struct.RecordMode
import com.zalletec.plugin.hsck.HuoShanModule
import com.zalletec.plugin.hsck.example.HostActivity
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniSDKInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

// init sets the editor SDK up for good (static state): these tests get a sandbox of their own so
// that the other tests still start without it
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zalletec.plugin.hsck.example"])
class PreviewActivityPluginTest {

    /** Opens the recorder as CKHomeDelegate does once the licence passes, records, and edits. */
    @Test
    fun recordedSegmentGoesToTheEditorAndItsResultBackToThePage() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val replies = ArrayList<Any?>()
        val callback = object : UniJSCallback {
            override fun invoke(data: Any?) { replies.add(data) }
            override fun invokeAndKeepAlive(data: Any?) { replies.add(data) }
        }
        host.module = HuoShanModule().apply {
            mUniSDKInstance = UniSDKInstance(host)
            init(null, callback)
            start(null, callback)
        }
        PreviewActivity.startPreviewActivity(host, null)
        val opened = shadowOf(host).nextStartedActivityForResult

        val recorder = Robolectric.buildActivity(PreviewActivity::class.java, opened.intent).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        getPreviewViewModel(recorder).setRecordMode(RecordMode.VIDEO)
        ShadowLooper.idleMainLooper()
        val record = recorder.findViewById<View>(R.id.progress)
        record.performClick()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        record.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        recorder.findViewById<View>(R.id.ib_go_editor).performClick()
        val editor = shadowOf(recorder).nextStartedActivityForResult
        assertEquals("record_sdk_action_ve", editor.intent.action)
        assertEquals(20001, editor.requestCode)
        assertEquals(1, editor.intent.getStringArrayListExtra("extra_video_path")!!.size)

        shadowOf(recorder).receiveResult(editor.intent, Activity.RESULT_FIRST_USER,
            Intent().putExtra("extra_compile_video_path", "/out.mp4").putExtra("COVER_PATH", "/cover.png"))
        assertTrue(recorder.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).resultCode)
        shadowOf(host).receiveResult(opened.intent, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)

        assertEquals(30001, opened.requestCode)
        assertEquals(listOf(200, "/out.mp4"), (replies.last() as JSONObject).let { listOf(it["code"], it["data"]) })
    }
}
