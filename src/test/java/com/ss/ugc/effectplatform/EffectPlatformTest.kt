/*
 * Exercises the effect platform end to end against a local HTTP server that serves zip and json
 * files from a temporary folder. setUp writes e1.zip and e2.zip into that folder and starts the
 * server, and tearDown stops it. Tests that need a model-backed effect add e3 files before
 * fetching. Most tests build a fresh platform with platform(), look up effect info with fetchList,
 * turn it into a StdEffect and then download it. Callbacks land on the Robolectric main looper and
 * only run while awaitMain idles it. Other tests drive the repositories, tasks, the request
 * pipeline and the panel cache directly through the same kind of config.
 */
package com.ss.ugc.effectplatform

import android.os.Looper
import belvanex.foundation.concurrent.getValue
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.exception.NetException
import com.ss.ugc.effectplatform.exception.StatusCodeException
import com.ss.ugc.effectplatform.listener.IEffectPlatformBaseListener
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.PanelInfoModel
import com.ss.ugc.effectplatform.monitor.IMonitorReport
import com.ss.ugc.effectplatform.model.net.EffectListResponse
import com.ss.ugc.effectplatform.model.net.SingleModelResponse
import com.ss.ugc.effectplatform.model.protocol.StdEffect
import com.ss.ugc.effectplatform.repository.ResourceRepository
import com.ss.ugc.effectplatform.repository.ThirdPartyEffectRepository
import com.ss.ugc.effectplatform.task.DownloadEffectListByIdsTask
import com.ss.ugc.effectplatform.task.DownloadEffectListTask
import com.ss.ugc.effectplatform.task.FetchPanelInfoCacheTask
import com.ss.ugc.effectplatform.util.EffectCacheKeyGenerator
import com.ss.ugc.effectplatform.server.LocalEffectServer
import com.ss.ugc.effectplatform.task.pipline.DataCheckerPipeLine
import com.ss.ugc.effectplatform.task.pipline.DownloadListener
import com.ss.ugc.effectplatform.task.pipline.JsonParserPipeLine
import com.ss.ugc.effectplatform.task.pipline.NetRequestFetcherPipeLine
import com.ss.ugc.effectplatform.task.pipline.NetResponseJsonStringPipeLine
import com.talnenor.solution.source.effect.EffectGsonConverter
import com.talnenor.solution.source.effect.EffectNetWorkerClient
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EffectPlatformTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Folder the local server serves from; tests add zip and json files here before they fetch
     * anything.
     */
    private lateinit var served: File
    private lateinit var server: LocalEffectServer

    @Before
    fun setUp() {
        served = tmp.newFolder("served")
        // e1 holds a nested entry so the unzip test can check that subfolders inside the archive
        // are recreated on disk.
        zip(File(served, "e1.zip"), "a.txt" to "one", "sub/b.json" to "{\"b\":1}")
        zip(File(served, "e2.zip"), "c.txt" to "two")
        // start() returns the server itself, so server.host can be used from here on.
        server = LocalEffectServer(served).start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun fetchesInfoOfTwoResourceIds() {
        val response = fetchList("e1", "e2")
        // The response is expected to keep the order the ids were requested in.
        assertEquals(listOf("e1", "e2"), response.effect_list.map { it.resource_id })
        // The test expects the server to report the md5 of the zip as the file uri; the by-ids
        // test shows the unzip folder is named after that uri.
        assertEquals(md5(File(served, "e1.zip")), response.effect_list[0].file_url.uri)
    }

    @Test
    fun downloadsAndUnzipsAnEffectThenItIsReady() {
        val platform = platform()
        val effect = stdEffect(fetchList("e1").effect_list.single())
        // A freshly fetched effect has nothing on disk yet, so it must start out not ready.
        assertFalse(platform.isThirdPartyEffectReady(effect))

        val listener = RecordingListener()
        platform.downloadThirdPartyEffect(effect, listener)
        awaitMain { listener.done }

        assertEquals(1, listener.successes)
        assertEquals("one", File(effect.filePath, "a.txt").readText())
        assertEquals("{\"b\":1}", File(effect.filePath, "sub/b.json").readText())
        // The archive is downloaded next to the unzip folder as filePath plus .zip, and it must be
        // removed once extraction is done.
        assertFalse(File(effect.filePath + ".zip").exists())
        assertTrue(platform.isThirdPartyEffectReady(effect))
        // a file of the effect gone missing makes it not ready again
        File(effect.filePath, "sub/b.json").delete()
        assertFalse(platform.isThirdPartyEffectReady(effect))
    }

    @Test
    fun aSecondDownloadOfTheSameEffectWaitsForTheFirst() {
        val release = CountDownLatch(1)
        // Only requests whose URL ends in .zip are counted, so info requests don't affect the
        // count.
        val zipRequests = java.util.concurrent.atomic.AtomicInteger()
        val gate = object : INetworkClient {
            private val client = EffectNetWorkerClient()
            // The real client fetches first, and then a zip request blocks on the latch, holding
            // the first download inside the network call until release.
            override fun fetchFromNetwork(netRequest: NetRequest) = client.fetchFromNetwork(netRequest).also {
                if (netRequest.url.endsWith(".zip")) {
                    zipRequests.incrementAndGet()
                    release.await()
                }
            }
        }
        val platform = platform(gate)
        val info = fetchList("e1").effect_list.single()
        val first = RecordingListener()
        val second = RecordingListener()
        platform.downloadThirdPartyEffect(stdEffect(info), first)
        platform.downloadThirdPartyEffect(stdEffect(info), second)
        // Gives the second download time to finish on its own; it must still be pending because it
        // waits for the first.
        Thread.sleep(300)
        assertFalse(second.done)
        release.countDown()
        awaitMain { first.done && second.done }

        assertEquals(1, first.successes)
        assertEquals(1, second.successes)
        // A single zip request shows the second call shared the first download instead of fetching
        // again.
        assertEquals(1, zipRequests.get())
    }

    @Test
    fun aListDownloadFinishesForEffectsWithoutModels() {
        val effects = fetchList("e1", "e2").effect_list.map { stdEffect(it) }
        var downloaded: List<StdEffect>? = null
        val config = platform().effectConfig
        // Goes through the repository directly rather than the platform; neither e1 nor e2
        // declares requirements, so no model step is involved.
        ThirdPartyEffectRepository(config).downloadThirdPartyEffectList(effects, object : IEffectPlatformBaseListener<List<StdEffect>> {
            override fun onSuccess(response: List<StdEffect>) {
                downloaded = response
            }

            override fun onFail(failedResult: List<StdEffect>?, exception: ExceptionResult) {
                fail("list download failed: $exception")
            }
        })
        awaitMain { downloaded != null }
        assertTrue(effects.all { File(it.filePath).isDirectory })
    }

    @Test
    fun effectsByIdGetTheirLocalPaths() {
        val config = platform().effectConfig
        var effects: EffectListResponse? = null
        // The task reports through the callback manager under its key, so the listener is
        // registered under "byIds" before the task with that key is committed.
        config.callbackManager.putEffectPlatformBaseListener("byIds", object : IEffectPlatformBaseListener<EffectListResponse> {
            override fun onSuccess(response: EffectListResponse) {
                effects = response
            }

            override fun onFail(failedResult: EffectListResponse?, exception: ExceptionResult) {
                fail("fetch by ids failed: $exception")
            }
        })
        config.taskManager!!.commit(DownloadEffectListByIdsTask(config, mutableListOf("e2", "e1"), "byIds"))
        awaitMain { effects != null }

        // The ids are sent as e2 then e1, and the first result is expected to be e2.
        val e2 = effects!!.effect_list.first()
        assertEquals("e2", e2.effect_id)
        assertEquals(File(config.effectDir, e2.file_url.uri!!).path, e2.unzipPath)
    }

    @Test
    fun aBatchDownloadUnzipsEveryEffect() {
        val config = platform().effectConfig
        val e1 = fetchList("e1").effect_list.single()
        // e1 appears twice; the listener must still receive three entries, one for each input.
        val effects = listOf(e1, fetchList("e2").effect_list.single(), e1)
        var downloaded: List<com.ss.ugc.effectplatform.model.Effect>? = null
        config.callbackManager.putEffectPlatformBaseListener("batch", object : IEffectPlatformBaseListener<List<com.ss.ugc.effectplatform.model.Effect>> {
            override fun onSuccess(response: List<com.ss.ugc.effectplatform.model.Effect>) {
                downloaded = response
            }

            override fun onFail(failedResult: List<com.ss.ugc.effectplatform.model.Effect>?, exception: ExceptionResult) {
                fail("batch download failed: $exception")
            }
        })
        config.taskManager!!.commit(DownloadEffectListTask(config, effects, "batch", null))
        awaitMain { downloaded != null }

        assertEquals(3, downloaded!!.size)
        assertEquals("one", File(e1.unzipPath, "a.txt").readText())
        assertTrue(File(effects[1].unzipPath).isDirectory)
    }

    @Test
    fun aResourceIsDownloadedToTheGivenFile() {
        val config = platform().effectConfig
        val dest = File(tmp.root, "res/e2.zip")
        var progress: Float? = null
        // The success value is a Float; the test only waits for it to arrive and then compares the
        // file bytes.
        ResourceRepository(config).downloadResource("${server.host}/effects/e2.zip", dest.path, object : IEffectPlatformBaseListener<Float> {
            override fun onSuccess(response: Float) {
                progress = response
            }

            override fun onFail(failedResult: Float?, exception: ExceptionResult) {
                fail("resource download failed: $exception")
            }
        })
        awaitMain { progress != null }
        assertTrue(File(served, "e2.zip").readBytes().contentEquals(dest.readBytes()))
    }

    @Test
    fun aFailingDownloadReportsItsError() {
        val platform = platform()
        // No gone.zip exists in the served folder, so the server answers with HTTP 404.
        val effect = StdEffect("gone", "gone", "gone", null, listOf("${server.host}/effects/gone.zip"))
        val listener = RecordingListener()
        platform.downloadThirdPartyEffect(effect, listener)
        awaitMain { listener.done }

        assertEquals(404, (listener.error as NetException).statusCode)
        assertFalse(platform.isThirdPartyEffectReady(effect))
    }

    @Test
    fun modelDownloadIsSkippedWhenTheCachedModelIsCurrent() {
        // Must run before fetchList so that e3's info and its model file exist when they are
        // requested.
        withModelEffect()
        val models = tmp.newFolder("models")
        // A cached file named for the required tt_face_v2.0 model is present, so the download is
        // expected to be skipped and its content left as is.
        File(models, "tt_face_v2.0_size0").writeText("cached")

        val effect = stdEffect(fetchList("e3").effect_list.single())
        val listener = RecordingListener()
        platform(algorithmDir = models).downloadThirdPartyEffect(effect, listener)
        awaitMain { listener.done }

        assertEquals(1, listener.successes)
        assertEquals("cached", File(models, "tt_face_v2.0_size0").readText())
    }

    @Test
    fun anOutdatedCachedModelIsDownloaded() {
        withModelEffect()
        val models = tmp.newFolder("models")
        // Only an older version is cached, so the v2.0 model must be fetched; the result is found
        // by prefix because the saved name may carry a suffix.
        File(models, "tt_face_v1.0_size0").writeText("old")

        val effect = stdEffect(fetchList("e3").effect_list.single())
        val listener = RecordingListener()
        platform(algorithmDir = models).downloadThirdPartyEffect(effect, listener)
        awaitMain { listener.done }

        assertEquals(1, listener.successes)
        val downloaded = models.listFiles()!!.single { it.name.startsWith("tt_face_v2.0") }
        assertEquals("new model", downloaded.readText())
    }

    @Test
    fun aReplyWithAFailureStatusStopsThePipeline() {
        // Stages joined with + run in order: the network fetch, the body turned into a string,
        // JSON parsed into SingleModelResponse, then the data check that throws on a failure
        // status.
        val pipeline = NetRequestFetcherPipeLine(EffectNetWorkerClient()) +
            NetResponseJsonStringPipeLine() +
            JsonParserPipeLine(IJsonConverter(EffectGsonConverter), SingleModelResponse::class) +
            DataCheckerPipeLine()
        try {
            pipeline.doJob(NetRequest("${server.host}/model/api/model?name=nope", HTTPMethod.GET))
            fail("no exception")
        } catch (e: StatusCodeException) {
            // The model name is unknown to the server, and the test expects the reply's status
            // code 2004 to surface in the exception.
            assertEquals(2004, e.statusCode)
        }
    }

    @Test
    fun aCachedPanelIsReportedAsAHitAndOneWithAnUnsignedVideoEffectFails() {
        val reported = ArrayList<Int>()
        // No hosts or network client are configured, because only the cache, the callbacks and the
        // monitor are used; verifySignature is set on the builder before build().
        val config = EffectConfig.Builder().jsonConverter(IJsonConverter(EffectGsonConverter)).channel("test")
            .effectDir(tmp.newFolder().path)
            .monitorReport(object : IMonitorReport {
                override fun monitorStatusRate(serviceName: String, status: Int, extra: Map<String, Any?>) {
                    reported.add(status)
                }
            })
            .apply { verifySignature = true }.build()
        // Saves the json under the same panel key the task reads, registers listener "t", runs the
        // task synchronously on the test thread, then idles the main looper so the posted callback
        // fires; returns null if neither callback arrived.
        fun fromCache(json: String): Boolean? {
            config.cache.getValue()!!.save(EffectCacheKeyGenerator.generatePanelInfoKey("test", "p", false, null, 0, 10), json)
            var found: Boolean? = null
            config.callbackManager.putEffectPlatformBaseListener("t", object : IEffectPlatformBaseListener<PanelInfoModel> {
                override fun onSuccess(response: PanelInfoModel) { found = true }
                override fun onFail(failedResult: PanelInfoModel?, exception: ExceptionResult) { found = false }
            })
            FetchPanelInfoCacheTask(config, "p", "t", false, null, 10, 0).run()
            shadowOf(Looper.getMainLooper()).idle()
            return found
        }

        assertEquals(true, fromCache("{\"data\":{\"panel\":\"p\"}}"))
        // A cache hit is expected to report status 0 exactly once.
        assertEquals(listOf(0), reported)
        // One effect in the video-url list carries extra_tag; with signature checking on, the read
        // must fail and add no further status report, so the list stays [0].
        assertEquals(false, fromCache("{\"data\":{\"category_effects\":{\"effect_with_video_url_list\":[{\"effect\":{\"id\":\"1\",\"extra_tag\":\"x\"}}]}}}"))
        assertEquals(listOf(0), reported)
    }

    private fun withModelEffect() {
        // e3 requires face, and model_names is a JSON string nested inside the JSON that maps face
        // to tt_face_v2.0; the model itself is served under models/face.
        zip(File(served, "e3.zip"), "face.json" to "{}")
        File(served, "e3.json").writeText(
            "{\"requirements\":[\"face\"],\"model_names\":\"{\\\"face\\\":[\\\"tt_face_v2.0\\\"]}\"}"
        )
        File(served, "models/face").mkdirs()
        File(served, "models/face/tt_face_v2.0").writeText("new model")
    }

    /**
     * Default arguments are evaluated on each call, so every platform gets its own new algorithm
     * and effect folders unless they are passed in.
     */
    private fun platform(client: INetworkClient = EffectNetWorkerClient(), algorithmDir: File = tmp.newFolder()) =
        EffectPlatform(
            EffectConfig.Builder()
                .hosts(server.host)
                .jsonConverter(IJsonConverter(EffectGsonConverter))
                .effectNetWorker(client)
                .appContext(RuntimeEnvironment.getApplication())
                .appID("0")
                .channel("test")
                .platform("android")
                .deviceId("0")
                .region("cn")
                .algorithmDir(algorithmDir.path)
                .effectDir(tmp.newFolder().path)
                .build()
        )

    /**
     * The ids are sent as a JSON array string, e.g. ("e1", "e2") becomes ["e1","e2"]. A separate
     * platform is built for the lookup, and a failed fetch throws AssertionError carrying the
     * failure.
     */
    private fun fetchList(vararg ids: String): EffectListResponse {
        var result: EffectListResponse? = null
        var failure: ExceptionResult? = null
        platform().fetchThirdPartyEffectInfo(
            "/effect/api/v3/effect/listByResourceId",
            mapOf("panel" to "default", "resource_ids" to ids.joinToString(",", "[", "]") { "\"$it\"" }),
            EffectListResponse::class,
            object : IEffectPlatformBaseListener<EffectListResponse> {
                override fun onSuccess(response: EffectListResponse) {
                    result = response
                }

                override fun onFail(failedResult: EffectListResponse?, exception: ExceptionResult) {
                    failure = exception
                }
            })
        awaitMain { result != null || failure != null }
        return result ?: throw AssertionError("fetch failed: $failure")
    }

    /**
     * Copies ids, name, uri, url list, model names, requirements and unzip path from the fetched
     * Effect into StdEffect's positional constructor.
     */
    private fun stdEffect(effect: com.ss.ugc.effectplatform.model.Effect) = StdEffect(
        effect.effect_id, effect.resource_id, effect.name, effect.file_url.uri, effect.file_url.url_list,
        true, effect.model_names, effect.requirements, null, effect.unzipPath
    )

    /**
     * Records the outcome of a download; the fields are volatile so that the polling test thread
     * sees writes from whichever thread calls back.
     */
    private class RecordingListener : DownloadListener {
        @Volatile var successes = 0
        @Volatile var error: Exception? = null
        // True as soon as either a success or an error has arrived.
        val done get() = successes > 0 || error != null

        override fun onSuccess() {
            successes++
        }

        override fun onFail(e: Exception) {
            error = e
        }

        override fun onProgress(progress: Int, contentLength: Long) {
        }
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so callbacks posted there run
     * on the test thread, and fails the test on timeout.
     */
    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Each pair becomes one zip entry; a name containing a slash produces a nested path inside the
     * archive.
     */
    private fun zip(file: File, vararg entries: Pair<String, String>) {
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (name, text) ->
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
    }

    /**
     * Lowercase hex with two digits per byte, e.g. byte 10 gives "0a", the form the first test
     * compares against the server's uri.
     */
    private fun md5(file: File) = java.security.MessageDigest.getInstance("MD5").digest(file.readBytes())
        .joinToString("") { "%02x".format(it) }
}
