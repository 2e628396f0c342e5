/*
 * Runs the template solution end to end under Robolectric against a local template server. setUp
 * writes template zips and their json metadata into server folders, along with an effect zip, then
 * starts the server, points ApiUtil at it and binds the app, keys and download service. Each test
 * bootstraps through the service and loads a template item from the list API with template(). It
 * then creates a source from the item's URL and md5 and prepares it with prepare(), which waits
 * for a success or an error callback. The last test composes picked media and compiles them
 * through a player created for the same template URL.
 */
package com.talnenor.solution

import android.view.SurfaceView
import com.bytedance.ies.cutsame.veadapter.CompileListener
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.news.common.service.manager.ServiceManager
import com.talnenor.server.LocalTemplateServer
import com.talnenor.solution.source.ComposeSourceListener
import com.talnenor.solution.source.PrepareSourceListener
import com.talnenor.solution.source.SourceInfo
import com.talnenor.solution.source.TalneNorSource
import com.talnenor.solution.template.model.TemplateItem
import com.talnenor.solution.utils.getMediaItems
import com.talnenor.solution.utils.getTextItems
import com.talnenor.ui.ApiUtil
import com.talnenor.ui.template.TemplateFeedActivity
import com.ss.android.ugc.cut_downloader.ERROR_CODE_DOWNLOAD_FAIL
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem
import com.volcengine.ckbase.CKGlobalConstant
import com.volcengine.ckbase.service.ITalneNorService
import com.volcengine.ckbase.singleton.AppSingleton
import java.io.File
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TalneNorSolutionTemplateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalTemplateServer
    private lateinit var zip: File

    @Before
    fun setUp() {
        // travel/beach is an NLE template whose metadata json sets template_type 1.
        zip = TemplateTestKit.zip(File(tmp.root, "server/travel/beach.zip"), mapOf("template.json" to TemplateTestKit.nleTemplateJson()))
        File(tmp.root, "server/travel/beach.json").writeText("""{"template_type":1}""")
        // The effect zip nests content.json inside an e1 folder; the effect test later looks for
        // that file under the effect manager directory.
        TemplateTestKit.zip(File(tmp.root, "effects/e1.zip"), mapOf("e1/content.json" to "{}"))
        TemplateTestKit.zip(
            File(tmp.root, "server/party/filtered.zip"),
            mapOf("template.json" to TemplateTestKit.nleTemplateJson(), "effects.json" to """[{"id":"e1","type":"filter"}]""")
        )
        File(tmp.root, "server/party/filtered.json").writeText("""{"template_type":1}""")
        // zlv/lv gets no metadata json, and its template.json comes from the LV helper; the LV
        // test expects template_type 0 for it.
        TemplateTestKit.zip(File(tmp.root, "server/zlv/lv.zip"), mapOf("template.json" to TemplateTestKit.lvTemplateJson()))
        // Effects are served from their own folder, apart from the templates.
        server = LocalTemplateServer(File(tmp.root, "server"), effects = File(tmp.root, "effects")).start()
        // Set before any bootstrap so that list requests reach the local server.
        ApiUtil.host = server.host
        AppSingleton.bindInstance(app)
        CKGlobalConstant.setVeAppKey("app-key")
        CKGlobalConstant.setVeToken("token")
        TemplateTestKit.bindDownloadService(app)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** App bootstrap through the service: no licence bag is shipped, so init reports it and stops there. */
    private fun bootstrap() {
        // Clears the private init flag on the singleton by reflection so that the following init
        // runs in full even if an earlier test set the flag.
        TalneNorSolution::class.java.getDeclaredField("init").apply { isAccessible = true }.setBoolean(TalneNorSolution, false)
        ServiceManager.getService(ITalneNorService::class.java)!!.initTalneNor(app)
    }

    /**
     * Requests the list for the given category and returns its first item; an error callback
     * throws. Category 2 is the default.
     */
    private fun template(categoryId: Int = 2): TemplateItem {
        var item: TemplateItem? = null
        TalneNorSolution.getTemplateFetcher()!!.loadTemplateList(
            "api/Cvck/template_list", com.talnenor.solution.template.model.TemplateCategory(categoryId, ""), null,
            object : com.talnenor.solution.template.TemplateLoadCallback {
                override fun onSuccess(templateList: ArrayList<TemplateItem>, hasMore: Boolean, nextCursor: Int) {
                    item = templateList[0]
                }

                override fun onError(code: String, message: String) = throw AssertionError(message)
            })
        TemplateTestKit.waitFor { item != null }
        return item!!
    }

    /**
     * Holds whatever the prepare callbacks delivered, plus every progress value in arrival order.
     */
    private class Prepared(var model: NLEModel? = null, var media: ArrayList<MediaItem>? = null, var texts: ArrayList<TextItem>? = null, var error: Int? = null, val progress: MutableList<Float> = ArrayList())

    private fun prepare(source: TalneNorSource): Prepared {
        val result = Prepared()
        source.prepareSource(object : PrepareSourceListener {
            override fun onProgress(progress: Float) {
                result.progress.add(progress)
            }

            override fun onSuccess(mediaItemList: ArrayList<MediaItem>?, textItemList: ArrayList<TextItem>?, model: NLEModel) {
                result.texts = textItemList
                result.model = model
                // Media is assigned last because prepare's wait checks media, so model and texts
                // are already set when the wait ends.
                result.media = mediaItemList
            }

            override fun onError(code: Int, message: String?) {
                result.error = code
            }
        })
        TemplateTestKit.waitFor { result.media != null || result.error != null }
        return result
    }

    @Test
    fun bootstrapReportsTheMissingLicenceAndOpensTheTemplateScreen() {
        bootstrap()
        // Expects the toast for the missing licence file.
        assertEquals(app.getString(com.renbetor.publish.R.string.talnenor_file_not_found), ShadowToast.getTextOfLatestToast())
        val intent = ServiceManager.getService(ITalneNorService::class.java)!!.getTemplateUIIntent(app)!!
        assertEquals(TemplateFeedActivity::class.java.name, intent.component!!.className)
    }

    @Test
    fun initRefusedByTheLicenceCheckReportsInvalidPath() {
        TalneNorSolution::class.java.getDeclaredField("init").apply { isAccessible = true }.setBoolean(TalneNorSolution, false)
        var error: Int? = null
        // The licence path points to a file that doesn't exist in the temporary folder.
        TalneNorSolution.init(
            app,
            AuthorityConfig.Builder().licensePath(File(tmp.root, "none.licbag").path).audioAppKey("k").audioToken("t")
                .authorityListener(object : AuthorityConfig.AuthorityListener {
                    override fun onError(errorCode: Int, errorMsg: String) {
                        error = errorCode
                    }
                }).build(),
            null,
            EffectFetcherConfig.Builder().host(ApiUtil.host).effectLitPath("/api/Cvck/effect_list").build()
        )
        // The listener is expected to receive code 2, and no template fetcher is created.
        assertEquals(2, error)
        assertEquals(null, TalneNorSolution.getTemplateFetcher())
    }

    @Test
    fun sourcePrepareOfATemplateZipGivesItsReplaceableSlots() {
        bootstrap()
        val item = template()
        val source = TalneNorSolution.createTalneNorSource(SourceInfo(item.templateUrl, item.md5, item.template_type))
        val prepared = prepare(source)
        assertEquals(listOf("m1", "m2"), prepared.media!!.map { it.materialId })
        assertEquals(listOf(2_000_000L, 2_000_000L), prepared.media!!.map { it.duration })
        assertEquals(listOf("hello"), prepared.texts!!.map { it.text })
        // The last progress reported is expected to be 100.
        assertEquals(100f, prepared.progress.last())
        // Creating a source is expected to register it under its template URL, so the lookup
        // returns the same instance.
        assertTrue(source === TalneNorSolution.getTalneNorSource(item.templateUrl))
    }

    @Test
    fun anLVTemplatePreparesIntoAModelWithItsSlots() {
        bootstrap()
        val item = template(categoryId = 3)
        assertEquals(0, item.template_type)
        // Type 0 is passed to match the item's template_type.
        val model = prepare(TalneNorSolution.createTalneNorSource(SourceInfo(item.templateUrl, item.md5, 0))).model!!
        val media = model.getMediaItems(false)
        assertEquals(listOf("m1", "fixed"), media.map { it.materialId })
        // The first slot is replaceable and the second is fixed.
        assertEquals(listOf(true, false), media.map { it.isMutable })
        // The slots sit back to back: the first ends at 1_500_000, where the second starts, and
        // the second ends at 3_000_000.
        assertEquals(listOf(0L to 1_500_000L, 1_500_000L to 3_000_000L), media.map { it.targetStartTime to it.targetEndTime })
        assertEquals(listOf("hi"), model.getTextItems(true).map { it.text })
        // Width over height, 720 / 1280 = 0.5625.
        assertEquals(720f / 1280f, model.canvasRatio)
    }

    @Test
    fun prepareFetchesTheEffectsTheTemplateUses() {
        bootstrap()
        val item = template(categoryId = 1)
        val prepared = prepare(TalneNorSolution.createTalneNorSource(SourceInfo(item.templateUrl, item.md5, 1)))
        assertEquals(2, prepared.media!!.size)
        val effectDir = File(com.bytedance.ies.talnenor.cut_android.TemplateFilesManager.getBaseDir(
            app, com.bytedance.ies.talnenor.cut_android.TemplateFilesManager.Directory.EFFECT_MANAGER))
        // content.json only exists inside e1.zip, so finding it shows that the effect named in
        // effects.json was downloaded and unpacked.
        assertTrue(effectDir.walk().any { it.name == "content.json" })
    }

    @Test
    fun aZipWithAnotherMd5IsRefused() {
        bootstrap()
        val item = template()
        // A 32-character md5 that doesn't match the served zip; prepare is expected to fail with
        // ERROR_MD5.
        val source = TalneNorSolution.createTalneNorSource(SourceInfo(item.templateUrl, "0".repeat(32), 1))
        assertEquals(com.bytedance.ies.talnenor.cut_android.TemplateSourceCore.ERROR_MD5, prepare(source).error)
    }

    @Test
    fun aMissingTemplateFileIsADownloadError() {
        bootstrap()
        // The URL is built from the host and the templates path to a file the server doesn't have.
        val source = TalneNorSolution.createTalneNorSource(SourceInfo(server.host + "templates/travel/gone.zip", "", 1))
        assertEquals(ERROR_CODE_DOWNLOAD_FAIL, prepare(source).error)
    }

    @Test
    fun aMalformedEffectsListIsAParseError() {
        bootstrap()
        // Here effects.json is a JSON object instead of the array used by the filtered template,
        // and prepare is expected to fail with ERROR_PARSE.
        TemplateTestKit.zip(File(tmp.root, "server/party/zbad.zip"), mapOf("template.json" to TemplateTestKit.nleTemplateJson(), "effects.json" to "{}"))
        val source = TalneNorSolution.createTalneNorSource(SourceInfo(server.host + "templates/party/zbad.zip", "", 1))
        assertEquals(com.bytedance.ies.talnenor.cut_android.TemplateSourceCore.ERROR_PARSE, prepare(source).error)
    }

    @Test
    fun composeTakesTheSlotSettingsAndCompileWritesTheExport() {
        bootstrap()
        val item = template()
        val source = TalneNorSolution.createTalneNorSource(SourceInfo(item.templateUrl, item.md5, 1))
        // 64 bytes with values 0 to 63 stand as the picked media; only its path is checked later.
        val picked = File(tmp.root, "picked.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val picks = arrayListOf(
            MediaItem(materialId = "m1", source = picked.path, isMutable = true),
            MediaItem(materialId = "m2", source = picked.path, isMutable = true)
        )
        var composed: ArrayList<MediaItem>? = null
        // Synchronized because progress may be reported from another thread while the test thread
        // reads the list.
        val reported = java.util.Collections.synchronizedList(ArrayList<Int>())
        source.composeSource(picks, object : ComposeSourceListener {
            override fun onProgress(progress: Int) {
                reported.add(progress)
            }

            override fun onSuccess(mediaItemList: ArrayList<MediaItem>) {
                composed = mediaItemList
            }

            override fun onError(code: Int, message: String?) = throw AssertionError("$code $message")
        })
        TemplateTestKit.waitFor { composed != null }
        assertEquals(listOf(2_000_000L, 2_000_000L), composed!!.map { it.duration })
        // Target start plus duration gives end times of 2_000_000 and 4_000_000, so the second
        // slot starts where the first ends.
        assertEquals(listOf(2_000_000L, 4_000_000L), composed!!.map { it.targetStartTime + it.duration })
        // Compose's last progress is expected to be 80, not 100.
        assertEquals(80, reported.last())

        // The player is created for the same template URL, so it works on the source composed
        // above.
        val player = TalneNorSolution.createTalneNorPlayer(SurfaceView(app), item.templateUrl)
        player.preparePlay(composed, null)
        val out = File(tmp.root, "out/export.mp4")
        var done = false
        player.compile(out.path, null, object : CompileListener {
            override fun onCompileDone() {
                done = true
            }

            override fun onCompileError(error: Int, ext: Int, f: Float, msg: String?) = throw AssertionError(msg)

            override fun onCompileProgress(progress: Float) {}
        })
        TemplateTestKit.waitFor { done }
        assertTrue(out.length() > 0)
        // The export is expected to contain the picked file's path as text.
        assertTrue(out.readText().contains(picked.path))
    }
}
