/*
 * Drives the uni-app module inside a host activity, collecting every JSON reply in one list and
 * asserting on codes and fields. load() builds a fresh activity and module before each test; most
 * tests call init first, since module calls made before it answer 401. The tests cover the licence
 * dialog that start shows, editor results routed to the stored callback, the font copied at init,
 * draft listing, opening and deleting, PNG covers scaled and returned as Base64, and uploads to a
 * local server reporting progress, a video id and an error.
 */
package com.zalletec.plugin.hsck

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.ss.bduploader.BDVideoUploader
import com.ss.bduploader.server.LocalUploadServer
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.draft.DraftItem
import com.ss.ugc.android.editor.core.settings.KVSettingsManager
import com.ss.ugc.android.editor.core.settings.SettingsKey
import com.volcengine.ckbase.widget.CKCommonDialog
import com.zalletec.plugin.hs.R
import com.zalletec.plugin.hsck.example.HostActivity
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniSDKInstance
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

// init sets the editor SDK up for good (static state): these tests get a sandbox of their own so
// that the other tests still start without it
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zalletec.plugin.hsck.example"])
class HuoShanModulePluginTest {
    /**
     * Fresh folder per test for the cover PNG, the upload source and the local server's storage.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Copy-on-write because cover and upload replies can arrive on other threads while the test
     * thread reads the list.
     */
    private val replies = CopyOnWriteArrayList<JSONObject>()
    /**
     * Both kinds of call are recorded alike, so tests see a single ordered list whatever way the
     * module replies. A reply that is not a JSONObject fails the cast.
     */
    private val callback = object : UniJSCallback {
        override fun invoke(data: Any?) { replies.add(data as JSONObject) }
        override fun invokeAndKeepAlive(data: Any?) { replies.add(data as JSONObject) }
    }
    private lateinit var activity: HostActivity
    private lateinit var module: HuoShanModule

    @Before
    fun load() {
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The module gets a UniSDKInstance around the host activity and is also handed to that
        // activity.
        module = HuoShanModule().apply { mUniSDKInstance = UniSDKInstance(activity) }
        activity.module = module
    }

    /**
     * Reply codes in arrival order, for comparing a whole call sequence at once.
     */
    private fun codes() = replies.map { it.getIntValue("code") }

    @Test
    fun callsBeforeInitGet401AndInitReplies200() {
        module.start(null, callback)
        module.loadDraftList(callback)
        module.openDraft(JSONObject(), callback)
        module.deteteDraft(JSONObject(), callback)
        module.init(null, callback)

        // Each of the four calls made before init answers 401, and init itself answers 200, in
        // call order.
        assertEquals(listOf(401, 401, 401, 401, 200), codes())
    }

    @Test
    fun startShowsTheLicenceDialogAndOpensNoRecorder() {
        module.init(null, callback)
        // The licence check is refused in this environment, as the VE init test also shows. So
        // start is expected to show the licence-expired dialog instead of starting a recorder.
        module.start(JSONObject.parseObject("{\"maxDuration\":10}"), callback)

        val dialog = ShadowDialog.getLatestDialog() as CKCommonDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.ck_tips_license_expired),
            dialog.findViewById<TextView>(R.id.ck_dialog_content).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
        // Only init has replied; start adds no reply of its own.
        assertEquals(listOf(200), codes())
    }

    @Test
    fun editorResultGoesToTheStoredCallbackAndAnEmptyPathIsCancel() {
        module.init(null, callback)
        module.start(null, callback)
        // Drops init's reply so the indexes below count only editor results.
        replies.clear()
        val result = Intent().putExtra("extra_compile_video_path", "/out.mp4").putExtra("COVER_PATH", "/cover.png")
            .putExtra("draftId", "d1").putExtra("stickerId", "s1").putExtra("stickerName", "hat")

        // A result carrying an export path is passed on whole: the path as data plus cover, draft
        // and sticker fields, under code 200.
        module.onActivityResult(20001, Activity.RESULT_OK, result)
        // A result without a path answers 201 "cancel", even with RESULT_OK.
        module.onActivityResult(30001, Activity.RESULT_OK, Intent())

        // Both replies go to the callback stored by start, since onActivityResult itself takes
        // none.
        assertEquals(mapOf("code" to 200, "msg" to "success", "data" to "/out.mp4", "cover" to "/cover.png",
            "draftId" to "d1", "stickerId" to "s1", "stickerName" to "hat"), replies[0].toMap())
        assertEquals(mapOf("code" to 201, "msg" to "cancel"), replies[1].toMap())
    }

    @Test
    fun initShipsTheTextFontAndHandsItsPathToTheEditorSettings() {
        module.init(null, callback)

        // init is expected to copy the font asset into files/font byte for byte.
        val font = File(activity.filesDir, "font/NotoSansSC-Regular.otf")
        assertArrayEquals(activity.assets.open("NotoSansSC-Regular.otf").readBytes(), font.readBytes())
        // The editor settings must point at the copied font, not at the asset.
        assertTrue(KVSettingsManager.get(SettingsKey.TEXT_FONT_PATH, "").endsWith("font/NotoSansSC-Regular.otf"))
    }

    @Test
    fun draftsAreListedAndOpenOrDeleteNeedAUuid() {
        module.init(null, callback)
        ContextProvider.get(activity).draftManager.onSaveDraft(DraftItem("{}", 5000, null, 1L, 2L, "draft-1", 0, "draft"))

        module.loadDraftList(callback)
        module.openDraft(JSONObject(), callback)
        module.deteteDraft(JSONObject(), callback)
        // Without a uuid, open and delete answer 201. Deleting "draft-1" by uuid answers 200.
        module.deteteDraft(JSONObject.parseObject("{\"uuid\":\"draft-1\"}"), callback)
        module.loadDraftList(callback)

        // Replies in order: init, list, open, delete, delete by uuid, list again.
        assertEquals(listOf(200, 200, 201, 201, 200, 200), codes())
        // replies[1] is the first listing, which holds the saved draft's uuid.
        assertEquals("draft-1", replies[1].getJSONArray("data").getJSONObject(0).getString("uuid"))
        // replies[5] is the listing after the delete, now empty.
        assertEquals(0, replies[5].getIntValue("size"))
    }

    @Test
    fun draftCoverComesBackAsBase64Png() {
        module.init(null, callback)
        val png = tmp.newFile("cover.png")
        // A 40x20 source, so the 16x16 result below shows that the requested size is applied.
        png.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The call runs on its own thread while this thread keeps idling the main looper, so any
        // work posted there can finish. The loop ends when the call's thread ends.
        val call = Thread { module.getDraftItemCover(png.path, 16, 16, callback) }.apply { start() }
        while (call.isAlive) ShadowLooper.idleMainLooper().also { Thread.sleep(10) }

        val bytes = Base64.decode(replies.last().getString("base64"), Base64.NO_WRAP)
        val cover = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Decoded back from Base64, the cover must be 16 by 16 and come with code 200.
        assertEquals(listOf(200, 16, 16), listOf(replies.last().getIntValue("code"), cover.width, cover.height))
    }

    @Test
    fun uploadReportsProgressAndTheServersVideoId() {
        // The local server stores what it receives under the "server" folder, and the uploader is
        // pointed at its host.
        val server = LocalUploadServer(tmp.newFolder("server")).start()
        BDVideoUploader.uploadHost = server.host
        // 150,000 bytes, so the upload reports several progress steps before it completes.
        val video = tmp.newFile("clip.mp4").apply { writeBytes(ByteArray(150_000) { it.toByte() }) }
        try {
            upload("{\"filePath\":\"${video.path}\",\"spaceName\":\"demo\",\"fileName\":\"a.mp4\",\"bigFile\":0}")
            // The second upload gives no spaceName and is expected to fail.
            upload("{\"filePath\":\"${video.path}\",\"fileName\":\"b.mp4\"}")
        } finally {
            server.stop()
        }

        // Upload notices use code 201 and carry a "what" kind and a bdVideoInfo JSON string.
        val notes = replies.filter { it.getIntValue("code") == 201 }
        val infos = notes.map { JSONObject.parseObject(it.getString("bdVideoInfo")) }
        // Three progress notices (what 1) then completion (0) for the first upload, then one error
        // (2) for the second.
        assertEquals(listOf(1, 1, 1, 0, 2), notes.map { it.getIntValue("what") })
        assertEquals(listOf(43L, 87L, 100L), notes.take(3).map { it.getLongValue("parameter") })
        val md5 = MessageDigest.getInstance("MD5").digest(video.readBytes()).joinToString("") { "%02x".format(it) }
        // The reported video id must equal the MD5 hex of the uploaded bytes.
        assertEquals(md5, infos[3].getString("videoId"))
        // The server stores the file as spaceName/fileName, so "demo/a.mp4".
        assertArrayEquals(video.readBytes(), File(tmp.root, "server/demo/a.mp4").readBytes())
        // The failed upload's error text starts with the HTTP status 400.
        assertTrue(infos[4].getString("error").startsWith("400"))
    }

    /**
     * Waits up to 10 seconds for a final notice from this upload: a 201 whose "what" is not
     * progress. Replies from before the call are skipped so an earlier upload's completion is not
     * counted. On timeout it returns without failing, and the assertions then catch the gap.
     */
    private fun upload(options: String) {
        val before = replies.size
        module.uploadMp4(JSONObject.parseObject(options), callback)
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end &&
            replies.drop(before).none { it.getIntValue("code") == 201 && it.getIntValue("what") != 1 }) {
            Thread.sleep(10)
        }
    }
}
