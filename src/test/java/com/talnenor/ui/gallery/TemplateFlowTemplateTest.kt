/*
 * Drives the template flow through real activities. The feed lists the server's beach template,
 * and a tap opens GalleryCutPickerActivity for its two replaceable slots. Picks from a fake media
 * store are composed into CutPlayerActivity, whose next button opens the editor. The editor's
 * export path is then passed back result by result to the feed, and from there to HuoShanModule's
 * page callback. FakeMediaStore answers MediaStore queries with the video paths held in its
 * companion, so each test controls what the grid shows.
 */
package com.talnenor.ui.gallery

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.process.CutProcessInterface
import com.ss.android.ugc.cut_ui.process.ProcessMediaData
import com.talnenor.server.LocalTemplateServer
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.TemplateTestKit
import com.talnenor.ui.ApiUtil
import com.talnenor.ui.R
import com.talnenor.ui.cut.preview.CutPlayerActivity
import com.talnenor.ui.template.TemplateFeedActivity
import com.volcengine.ckbase.CKGlobalConstant
import com.volcengine.ckbase.service.ITalneNorService
import com.volcengine.ckbase.singleton.AppSingleton
import com.zalletec.plugin.hsck.HuoShanModule
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniSDKInstance
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The device's media store: the videos listed in [videos], no photos. */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    /**
     * Only the external video URI gets rows, one per path in videos. Any other URI, such as the
     * image one, returns an empty cursor with the requested columns.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection).apply {
            if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) videos.forEachIndexed { i, path ->
                addRow(projection!!.map { column ->
                    when (column) {
                        // _ID is 1-based, so the third video has id 3. Any column not listed here
                        // reads 0.
                        MediaStore.MediaColumns._ID -> i + 1
                        MediaStore.MediaColumns.DATA -> path
                        MediaStore.MediaColumns.MIME_TYPE -> "video/mp4"
                        else -> 0
                    }
                })
            }
        }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * This list is static and outlives a single test, so setUp assigns it again each time.
         */
        var videos = listOf<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class TemplateFlowTemplateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalTemplateServer

    @Before
    fun setUp() {
        // The zip holds the NLE template with mutable slots m1 and m2, and beach.json gives it
        // fragment_count 2.
        TemplateTestKit.zip(File(tmp.root, "server/travel/beach.zip"), mapOf("template.json" to TemplateTestKit.nleTemplateJson()))
        File(tmp.root, "server/travel/beach.json").writeText("""{"template_type":1,"fragment_count":2}""")
        server = LocalTemplateServer(File(tmp.root, "server")).start()
        ApiUtil.host = server.host
        AppSingleton.bindInstance(app)
        CKGlobalConstant.setVeAppKey("app-key")
        CKGlobalConstant.setVeToken("token")
        // The download service is bound before any activity starts, so the template zip is fetched
        // over HTTP from the local server.
        TemplateTestKit.bindDownloadService(app)
        // The private init flag is cleared by reflection so that initTalneNor runs its set-up
        // again in this test.
        TalneNorSolution::class.java.getDeclaredField("init").apply { isAccessible = true }.setBoolean(TalneNorSolution, false)
        ServiceManager.getService(ITalneNorService::class.java)!!.initTalneNor(app)
        // Three 64-byte clips are created. Their order in videos is the order the grid shows them
        // in, which the picks below rely on.
        FakeMediaStore.videos = (1..3).map { File(tmp.root, "clip$it.mp4").apply { writeBytes(ByteArray(64) { b -> b.toByte() }) }.path }
        // The provider is registered under MediaStore's authority so that the picker's content
        // queries reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    @After
    fun tearDown() = server.stop()

    /** Like TemplateTestKit.waitFor, letting the clock run so that frames (layout) come too. */
    private fun settle(done: () -> Boolean) = TemplateTestKit.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        done()
    }

    private fun RecyclerView.click(position: Int) {
        // Waits until the child at that position has been laid out before clicking it.
        settle { childCount > position }
        getChildAt(position).performClick()
    }

    /** Taps the feed's first template; the picker intent it opens. */
    private fun tapTemplate(feed: TemplateFeedActivity): Intent {
        settle { feed.findViewById<RecyclerView>(R.id.templateList) != null }
        feed.findViewById<RecyclerView>(R.id.templateList)!!.click(0)
        // nextStartedActivityForResult removes the intent from the recorded queue.
        return shadowOf(feed).nextStartedActivityForResult.intent
    }

    /** Opens the picker and waits until its template is prepared (next then asks for more picks). */
    private fun openPicker(intent: Intent): GalleryCutPickerActivity {
        val picker = Robolectric.buildActivity(GalleryCutPickerActivity::class.java, intent).setup().get()
        settle {
            // A click with no picks changes nothing except showing the toast, so the loop ends in
            // the first round after the template is ready.
            picker.findViewById<View>(R.id.pickerNext)!!.performClick()
            ShadowToast.getTextOfLatestToast() == "Pick 2 photos or videos"
        }
        return picker
    }

    @Test
    fun aTappedTemplateOpensThePickerForItsSlots() {
        val intent = tapTemplate(Robolectric.buildActivity(TemplateFeedActivity::class.java).setup().get())
        assertEquals(GalleryCutPickerActivity::class.java.name, intent.component!!.className)
        // There are two slots, one for each mutable segment (m1 and m2); the fixed slot is not
        // counted.
        assertEquals(2, intent.getIntExtra(GalleryCutPickerActivity.ARG_SLOT_COUNT, 0))
    }

    @Test
    fun tooFewPicksKeepThePicker() {
        val picker = openPicker(tapTemplate(Robolectric.buildActivity(TemplateFeedActivity::class.java).setup().get()))
        picker.findViewById<RecyclerView>(R.id.mediaGrid)!!.click(0)
        // Clearing earlier toasts makes the assertion below see only the toast from this click.
        ShadowToast.reset()
        picker.findViewById<View>(R.id.pickerNext)!!.performClick()
        assertEquals("Pick 2 photos or videos", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(picker).nextStartedActivityForResult)
        assertFalse(picker.isFinishing)
    }

    @Test
    fun pickedClipsAreComposedPlayedAndTheEditorsExportReachesThePage() {
        val feed = Robolectric.buildActivity(TemplateFeedActivity::class.java).setup().get()
        val toPicker = tapTemplate(feed)
        val picker = openPicker(toPicker)
        val grid = picker.findViewById<RecyclerView>(R.id.mediaGrid)!!
        // Picks fill the slots in the order taken: the third clip fills m1 and the first clip
        // fills m2, as checked below.
        grid.click(2)
        grid.click(0)
        picker.findViewById<View>(R.id.pickerNext)!!.performClick()
        // The test waits until the player intent appears, peeking at it without removing it.
        TemplateTestKit.waitFor { shadowOf(picker).peekNextStartedActivityForResult() != null }
        val toPlayer = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(CutPlayerActivity::class.java.name, toPlayer.component!!.className)
        val composed = CutProcessInterface.getDataFromIntent(toPlayer)!!.processItems
        assertEquals(listOf("m1", "m2"), composed.map { it.materialId })
        assertEquals(listOf(FakeMediaStore.videos[2], FakeMediaStore.videos[0]), composed.map { it.source })

        val player = Robolectric.buildActivity(CutPlayerActivity::class.java, toPlayer).setup().get()
        player.findViewById<View>(R.id.playerNext)!!.performClick()
        val toEditor = shadowOf(player).nextStartedActivityForResult.intent
        // The editor intent carries from_type 5 and the composed NLE data as a file Uri, whose
        // text must contain the clip picked for m1.
        assertEquals(5, toEditor.getIntExtra("extra_key_from_type", 0))
        val nleData = File(toEditor.getParcelableExtra<Uri>("extra_key_nle_data")!!.path!!).readText()
        assertTrue(nleData.contains(FakeMediaStore.videos[2]))

        val export = Intent().putExtra("extra_compile_video_path", "/out/export.mp4")
        // Results are passed back up the chain by hand, from editor to player, player to picker
        // and picker to feed, each using the intent that activity had started. The feed then
        // finishes.
        shadowOf(player).receiveResult(toEditor, Activity.RESULT_OK, export)
        shadowOf(picker).receiveResult(toPlayer, Activity.RESULT_OK, shadowOf(player).resultIntent)
        shadowOf(feed).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertTrue(feed.isFinishing)

        // The page asked for templates (the licence check refuses, the page's callback is kept); the
        // feed's result comes back to the module under the request code startSame opens the feed with.
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A plain Activity serves as the page that hosts the module.
        val module = HuoShanModule().apply { mUniSDKInstance = UniSDKInstance(page) }
        var answer: Map<*, *>? = null
        module.startSame(object : UniJSCallback {
            override fun invoke(data: Any?) {
                answer = data as Map<*, *>
            }

            override fun invokeAndKeepAlive(data: Any?) = invoke(data)
        })
        // The feed's result code and intent are delivered directly, and the kept callback answers
        // with code 200 and the export path as data.
        module.onActivityResult(20001, shadowOf(feed).resultCode, shadowOf(feed).resultIntent)
        assertEquals(200, answer!!["code"])
        assertEquals("/out/export.mp4", answer!!["data"])
    }

    @Test
    fun aSlotReplacedFromAChosenFolderGoesBackToThePlayer() {
        // This adds a fourth video in its own camera folder. Only its path is listed; the file
        // itself is never written.
        val other = File(tmp.newFolder("camera"), "c.mp4").path
        FakeMediaStore.videos = FakeMediaStore.videos + other
        // The picker is opened directly in SINGLE mode to replace the single slot m1.
        val intent = ProcessMediaData(arrayListOf(MediaItem(materialId = "m1", isMutable = true)))
            .writeToIntent(Intent(app, GalleryCutPickerActivity::class.java))
            .putExtra(CutProcessInterface.ARG_PICKER_MODE, CutProcessInterface.PickerMode.SINGLE.name)
        val picker = Robolectric.buildActivity(GalleryCutPickerActivity::class.java, intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.mediaGrid)!!
        // All four videos appear before a folder is chosen.
        settle { grid.childCount == 4 }

        picker.findViewById<View>(R.id.pickerFolder)!!.performClick()
        val folders = picker.findViewById<ListView>(R.id.categoryList)!!
        // Entry 1 of the folder list is the camera folder, as the grid narrowing to one item
        // confirms.
        folders.performItemClick(folders.adapter.getView(1, null, folders), 1, 1)
        settle { grid.childCount == 1 }
        grid.click(0)
        picker.findViewById<View>(R.id.pickerNext)!!.performClick()

        // In SINGLE mode, one pick followed by next finishes the picker, with m1 now pointing at
        // the camera clip.
        assertTrue(picker.isFinishing)
        val replaced = CutProcessInterface.getDataFromIntent(shadowOf(picker).resultIntent)!!.processItems.single()
        assertEquals("m1" to other, replaced.materialId to replaced.source)
    }
}
