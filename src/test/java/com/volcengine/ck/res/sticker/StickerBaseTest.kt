/*
 * Checks that the sticker fetcher turns a stickers.json written under the sticker resource folder
 * into one page per tag. Pages come in the order their tag first appears, and each sticker's id,
 * title and resolved path are taken from its entry.
 */
package com.volcengine.ck.res.sticker

import com.volcengine.ck.res.ResHelper
import com.volcengine.ck.res.ResManager
import com.volcengine.ck.res.bean.StickerPageInfo
import com.volcengine.ckbase.singleton.AppSingleton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StickerBaseTest {

    @Test
    fun oneEntryPerTagInFirstSeenOrder() {
        // Binds the Robolectric application before any sticker path is built or the fetcher is
        // used, so both run against the same app.
        AppSingleton.bindInstance(RuntimeEnvironment.getApplication())
        // The fixture has three entries: Cat and Dog tagged Hot, with Sky tagged Scene between
        // them, so Dog tests that a repeated tag joins its earlier page.
        File(ResHelper.getStickerResPath("stickers.json")).apply {
            parentFile!!.mkdirs()
            writeText(
                """{"stickers":[
                {"name":"Cat","path":"hot/cat","icon":"i/cat.png","tag":"Hot","tips":""},
                {"name":"Sky","path":"scene/sky","icon":"i/sky.png","tag":"Scene","tips":"look up"},
                {"name":"Dog","path":"hot/dog","icon":"i/dog.png","tag":"Hot","tips":""}]}"""
            )
        }
        var pages: List<StickerPageInfo>? = null

        // The result is read straight after the call, so the test relies on the success callback
        // running before getStickerList returns. The error callback is ignored, so a failure
        // leaves pages null and the test fails on the next line.
        ResManager.getStickerFetcher().getStickerList({ pages = it }, { _, _ -> })

        // Hot first, then Scene: Dog joins the Hot page instead of opening a third one.
        assertEquals(listOf("Hot", "Scene"), pages!!.map { it.title })
        // Ids are expected to be the last path segment, so "hot/cat" gives "cat".
        assertEquals(listOf("cat", "dog"), pages!![0].list.map { it.stickerId })
        assertEquals(listOf("Cat", "Dog"), pages!![0].list.map { it.title })
        // The relative path "scene/sky" must come back resolved through the same ResHelper call
        // that placed the fixture.
        assertEquals(ResHelper.getStickerResPath("scene/sky"), pages!![1].list[0].resPath)
    }
}
