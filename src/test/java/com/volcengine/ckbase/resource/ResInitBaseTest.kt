/*
 * Runs the resource initialiser that copies the bundled resources out of the app assets and waits
 * for its callback. It then checks two outcomes. After a successful copy, resources are marked
 * ready and the sticker panel lists the bundled sticker from local files. When the assets cannot
 * be opened, the callback reports the asset-missing state and resources stay not ready.
 */
package com.volcengine.ckbase.resource

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.os.Looper
import com.volcengine.ck.res.ResManager
import com.volcengine.ck.res.bean.StickerPageInfo
import com.volcengine.ckbase.singleton.AppSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResInitBaseTest {

    /**
     * The copy reports later, through its callback. This polls every 10 ms and idles the main
     * looper so callbacks posted there can run. After 10 seconds it gives up, and result!! then
     * throws.
     */
    private fun copyAndWait(): Pair<Int, String?> {
        var result: Pair<Int, String?>? = null
        ResInitHelper.copyResourceToLocal { state, msg -> result = state to msg }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    @Test
    fun copiedBundleFeedsTheStickerPanel() {
        AppSingleton.bindInstance(RuntimeEnvironment.getApplication())
        // A fresh application starts with resources not ready, so the ready flag below has to come
        // from the copy.
        assertFalse(UserData.isResReady())

        // State 0 is the success report.
        assertEquals(0, copyAndWait().first)

        assertTrue(UserData.isResReady())
        var pages: List<StickerPageInfo>? = null
        ResManager.getStickerFetcher().getStickerList({ pages = it }, { _, _ -> })
        assertEquals(listOf("Hot"), pages!!.map { it.title })
        // single() fails unless exactly one sticker is on the page.
        val sticker = pages!![0].list.single()
        assertEquals("plain_frame", sticker.stickerId)
        // The icon must be a real file on disk after the copy, not an asset reference.
        assertTrue(File(sticker.iconUrl).isFile)
        // Sticker folders are expected to lie under the copied resource root.
        assertTrue(sticker.resPath.startsWith(ResourceHelper.getResourcePath()))
    }

    @Test
    fun missingAssetReportsAnErrorAndLeavesResourcesNotReady() {
        val app = RuntimeEnvironment.getApplication()
        // Built through its no-argument constructor by reflection, so it is not the app's own
        // asset manager and the bundle cannot be found through it.
        val noAssets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        // Only getAssets is overridden; every other call reaches the real application.
        AppSingleton.bindInstance(object : ContextWrapper(app) {
            override fun getAssets(): AssetManager = noAssets
        })

        val (state, msg) = copyAndWait()

        assertEquals(ResInitHelper.STATE_ASSET_MISSING, state)
        // The message is only checked to mention "resource", not for its exact wording.
        assertTrue(msg!!.contains("resource"))
        assertFalse(UserData.isResReady())
    }
}
