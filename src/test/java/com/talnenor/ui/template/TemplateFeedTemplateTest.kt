package com.talnenor.ui.template

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bytedance.news.common.service.manager.ServiceManager
import com.google.android.material.tabs.TabLayout
import com.talnenor.server.LocalTemplateServer
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.TemplateTestKit
import com.talnenor.ui.ApiUtil
import com.talnenor.ui.R
import com.volcengine.ckbase.CKGlobalConstant
import com.volcengine.ckbase.service.ITalneNorService
import com.volcengine.ckbase.singleton.AppSingleton
import java.io.File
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
        return activity.findViewById(R.id.categoryViewPager)!!
    }

    @Test
    fun theFeedShowsOneTabPerCategory() {
        listOf("party", "travel").forEach { File(tmp.root, it).mkdirs() }
        val server = LocalTemplateServer(tmp.root).start()
        try {
            initWith(server)
            val pager = openFeed() as ViewPager
            TemplateTestKit.waitFor { (pager.adapter?.count ?: 0) == 2 }
            val root = pager.rootView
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
        initWith(server)
        server.stop()
        val pager = openFeed()
        val retry = pager.rootView.findViewById<View>(R.id.retryLayout)
        TemplateTestKit.waitFor { retry.visibility == View.VISIBLE }
        assertEquals(View.GONE, pager.visibility)
    }
}
