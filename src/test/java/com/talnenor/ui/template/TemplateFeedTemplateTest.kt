/*
 * Checks TemplateFeedActivity against a LocalTemplateServer built from temporary folders. It
 * covers one tab per category, a retry view when the categories cannot load, and paging through a
 * long category until every template and cover shows. It also covers a per-page retry that reloads
 * the page after the activity has been stopped and resumed. initWith points ApiUtil at the server
 * and initialises the solution before each test builds the activity.
 */
package com.talnenor.ui.template

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bytedance.news.common.service.manager.ServiceManager
import com.google.android.material.tabs.TabLayout
import com.talnenor.server.LocalTemplateServer
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.TemplateTestKit
import com.talnenor.ui.ApiUtil
import com.talnenor.ui.R
import com.talnenor.ui.template.viewmodel.TemplateNetModel
import com.volcengine.ckbase.CKGlobalConstant
import com.volcengine.ckbase.service.ITalneNorService
import com.volcengine.ckbase.singleton.AppSingleton
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TemplateFeedTemplateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    private fun initWith(server: LocalTemplateServer) {
        ApiUtil.host = server.host
        AppSingleton.bindInstance(app)
        CKGlobalConstant.setVeAppKey("app-key")
        CKGlobalConstant.setVeToken("token")
        TalneNorSolution::class.java.getDeclaredField("init").apply { isAccessible = true }.setBoolean(TalneNorSolution, false)
        ServiceManager.getService(ITalneNorService::class.java)!!.initTalneNor(app)
    }

    private fun openFeed(): View {
        val activity = Robolectric.buildActivity(TemplateFeedActivity::class.java).setup().get()
        // The category ViewPager is returned, and its root view gives access to the tabs and retry
        // layouts.
        return activity.findViewById(R.id.categoryViewPager)!!
    }

    @Test
    fun theFeedShowsOneTabPerCategory() {
        listOf("party", "travel").forEach { File(tmp.root, it).mkdirs() }
        val server = LocalTemplateServer(tmp.root).start()
        try {
            initWith(server)
            val pager = openFeed() as ViewPager
            // Categories load asynchronously, so the test waits until the pager's adapter holds
            // both of them.
            TemplateTestKit.waitFor { (pager.adapter?.count ?: 0) == 2 }
            val root = pager.rootView
            // Tab titles follow the server's category order, party then travel.
            assertEquals(listOf("party", "travel"), (0 until 2).map { root.findViewById<TabLayout>(R.id.tabCategory).getTabAt(it)!!.text.toString() })
            assertEquals(View.VISIBLE, pager.visibility)
            assertEquals(View.GONE, root.findViewById<View>(R.id.retryLayout).visibility)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aFailedCategoryLoadOffersRetry() {
        val server = LocalTemplateServer(tmp.root).start()
        // The server is started only to obtain a host and is stopped before the feed opens, so the
        // category request fails.
        initWith(server)
        server.stop()
        val pager = openFeed()
        val retry = pager.rootView.findViewById<View>(R.id.retryLayout)
        TemplateTestKit.waitFor { retry.visibility == View.VISIBLE }
        // While the retry layout shows, the pager is hidden.
        assertEquals(View.GONE, pager.visibility)
    }

    @Test
    fun aLongCategoryListsEveryPageWithCovers() {
        val dir = File(tmp.root, "party").apply { mkdirs() }
        val server = LocalTemplateServer(tmp.root).start()
        try {
            (1..12).map { "t%02d".format(it) }.forEach { name ->
                File(dir, "$name.zip").writeText(name)
                // Each template gets a 4×4 PNG cover. The zero-padded names t01 to t12 keep name
                // order equal to number order, so t12 comes twelfth.
                ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", File(dir, "$name.png"))
                // The cover URL points back at the server's templates/party path, so the list
                // loads each cover over HTTP.
                File(dir, "$name.json").writeText("""{"cover":{"url":"${server.host}templates/party/$name.png"}}""")
            }
            initWith(server)
            val root = openFeed().rootView
            // The first load fills exactly one page of PAGE_SIZE items.
            TemplateTestKit.waitFor { root.findViewById<RecyclerView>(R.id.templateList)?.adapter?.itemCount == TemplateNetModel.PAGE_SIZE }
            val list = root.findViewById<RecyclerView>(R.id.templateList)
            // Scrolling to the last row of that page makes the list fetch the rest, for 12 items
            // in all.
            list.scrollToPosition(TemplateNetModel.PAGE_SIZE - 1)
            TemplateTestKit.waitFor { list.adapter?.itemCount == 12 }
            list.scrollToPosition(11)
            // The row is looked up again on every call, because the view at position 11 can be
            // replaced while the list rebinds.
            val row = { list.layoutManager!!.findViewByPosition(11) }
            // Waits until the cover image has loaded into that row.
            TemplateTestKit.waitFor { row()?.findViewById<ImageView>(R.id.templateCover)?.drawable != null }
            assertEquals("t12", row()!!.findViewById<TextView>(R.id.templateTitle).text.toString())
        } finally {
            server.stop()
        }
    }

    @Test
    fun aCategoryPageThatFailedToLoadOffersRetryWhichReloadsItAfterAReturnToTheFeed() {
        val dir = File(tmp.root, "party").apply { mkdirs() }
        File(dir, "t01.zip").writeText("t01")
        File(dir, "t01.json").writeText("{") // a broken entry fails the page's load
        val server = LocalTemplateServer(tmp.root).start()
        try {
            initWith(server)
            // The activity controller is kept so that the lifecycle can be driven later in the
            // test.
            val feed = Robolectric.buildActivity(TemplateFeedActivity::class.java).setup()
            val root = feed.get().window.decorView
            TemplateTestKit.waitFor { root.findViewById<View>(R.id.listRetryLayout)?.visibility == View.VISIBLE }
            // While its retry layout shows, the failed page hides its list.
            assertEquals(View.GONE, root.findViewById<View>(R.id.templateList).visibility)

            feed.pause().stop().restart().start().resume() // back from the media picker
            // The entry is repaired only after the return, so it is the retry click that loads the
            // page.
            File(dir, "t01.json").writeText("{}")
            root.findViewById<View>(R.id.listRetryBtn).performClick()
            // The retried page now holds the single template.
            TemplateTestKit.waitFor { root.findViewById<RecyclerView>(R.id.templateList).adapter?.itemCount == 1 }
        } finally {
            server.stop()
        }
    }
}
