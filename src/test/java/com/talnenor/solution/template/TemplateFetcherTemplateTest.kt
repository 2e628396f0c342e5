/*
 * Exercises TemplateFetcher against a LocalTemplateServer that serves the temporary folder. Each
 * subfolder becomes a category and each zip becomes a template named after its file, while an
 * optional JSON file with the same name adds fields such as template_type and cover. The two
 * helpers turn the fetcher's callbacks into a Result through a CompletableFuture, so each test
 * reads either success or the error text "code message" in order. The errors checked are 1001 for
 * an unknown category, 1002 for a refused sdk version and 2001 for a failed request.
 */
package com.talnenor.solution.template

import com.talnenor.server.LocalTemplateServer
import com.talnenor.solution.TemplateFetcherConfig
import com.talnenor.solution.template.model.TemplateCategory
import com.talnenor.solution.template.model.TemplateItem
import com.talnenor.ui.ApiUtil
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplateFetcherTemplateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: LocalTemplateServer
    private lateinit var fetcher: TemplateFetcher

    @Before
    fun startServer() {
        File(tmp.root, "travel").mkdirs()
        File(tmp.root, "travel/beach.zip").writeBytes(byteArrayOf(1, 2, 3))
        File(tmp.root, "travel/city.zip").writeBytes(byteArrayOf(4, 5))
        File(tmp.root, "travel/city.json").writeText("""{"template_type":1,"cover":{"url":"c.png","width":720,"height":1280}}""")
        File(tmp.root, "party").mkdirs()
        // The fetcher is built from the host ApiUtil now points at, which is the server's host.
        server = LocalTemplateServer(tmp.root).start()
        ApiUtil.host = server.host
        fetcher = TemplateFetcher(TemplateFetcherConfig.Builder().host(ApiUtil.host).build())
    }

    @After
    fun stopServer() {
        fetcher.stopFetcher()
        server.stop()
    }

    private fun categories(path: String): Result<List<TemplateCategory>> {
        val result = CompletableFuture<Result<List<TemplateCategory>>>()
        fetcher.loadCategoryList(path, null, object : CategoryLoadCallback {
            override fun onSuccess(categoryList: ArrayList<TemplateCategory>) {
                result.complete(Result.success(categoryList))
            }

            override fun onError(code: String, message: String) {
                result.complete(Result.failure(Exception("$code $message")))
            }
        })
        // If neither callback arrives within 10 s, get throws a TimeoutException and the test
        // fails.
        return result.get(10, TimeUnit.SECONDS)
    }

    private fun templates(category: TemplateCategory, extra: Map<String, Any>?): Result<Triple<List<TemplateItem>, Boolean, Int>> {
        val result = CompletableFuture<Result<Triple<List<TemplateItem>, Boolean, Int>>>()
        fetcher.loadTemplateList("api/Cvck/template_list", category, extra, object : TemplateLoadCallback {
            override fun onSuccess(templateList: ArrayList<TemplateItem>, hasMore: Boolean, nextCursor: Int) {
                result.complete(Result.success(Triple(templateList, hasMore, nextCursor)))
            }

            override fun onError(code: String, message: String) {
                result.complete(Result.failure(Exception("$code $message")))
            }
        })
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun categoryListComesFromTheServer() {
        val list = categories("api/Cvck/category_list").getOrThrow()
        assertEquals(listOf("party", "travel"), list.map { it.name })
        // Categories come back in name order with ids starting at 1, so party is 1 and travel is
        // 2.
        assertEquals(listOf(1, 2), list.map { it.id })
    }

    @Test
    fun templateListOfACategoryWithPaging() {
        val travel = categories("api/Cvck/category_list").getOrThrow().first { it.name == "travel" }
        // With count 1 only beach comes back. hasMore is true and the next cursor is 1, the
        // position of city.
        val (first, hasMore, next) = templates(travel, mapOf("count" to 1)).getOrThrow()
        assertEquals(listOf("beach"), first.map { it.title })
        assertTrue(hasMore)
        assertEquals(1, next)
        // templateUrl is an absolute URL on the server's host.
        assertTrue(first[0].templateUrl.startsWith(ApiUtil.host))

        // Cursor 1 returns city, the last template, so hasMore becomes false. city.json supplies
        // template_type 1 and cover height 1280.
        val (second, more, _) = templates(travel, mapOf("count" to 1, "cursor" to next)).getOrThrow()
        assertEquals("city", second[0].title)
        assertEquals(1, second[0].template_type)
        assertEquals(1280, second[0].cover!!.height)
        assertFalse(more)
    }

    @Test
    fun aRetOtherThanZeroIsAnError() {
        // Id 99 matches no category on the server. The error text starts with the code and a
        // space, as the helper formats it.
        val error = templates(TemplateCategory(99, "none"), null).exceptionOrNull()!!
        assertTrue(error.message!!.startsWith("1001 "))
    }

    @Test
    fun anOverriddenSdkVersionIsSentAndRefused() {
        // extraMap keys win over the common parameters; the server refuses an empty sdk version
        val travel = TemplateCategory(2, "travel")
        // Id 2 is travel's, matching the category list.
        val error = templates(travel, mapOf("talnenor_sdk_version" to "")).exceptionOrNull()!!
        assertTrue(error.message!!.startsWith("1002 "))
    }

    @Test
    fun aMissingPathIsARequestError() {
        val error = categories("api/Cvck/no_such_list").exceptionOrNull()!!
        // A path the server does not have gives code 2001, with the HTTP status 404 in the
        // message.
        assertTrue(error.message, error.message!!.startsWith("2001 ") && error.message!!.contains("404"))
    }
}
