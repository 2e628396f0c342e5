/*
 * Drives the bottom function bar through one round trip under Robolectric, on a bare activity. The
 * activity holds the two container ids the bar service is given. The test shows the root list,
 * enters the "audio" submenu, clicks a child that a registered handler claims, and presses back
 * twice. An event listener, the handler and the theme's dynamic-layout hook each append to their
 * own list. So the test checks both which items are shown and the order in which the bar fired its
 * callbacks.
 */
package com.ss.ugc.android.editor.bottom.functionbar

import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.theme.ThemeStore
import com.ss.ugc.android.editor.bottom.IEventListener
import com.ss.ugc.android.editor.components.base.api.IFunctionBarService
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.config.CKFunctionBarConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FunctionBarEditorTest {

    @Test
    fun aRootItemOpensItsMenuItsChildGoesToTheHandlerAndBackReturnsToTheRoot() {
        EditorSDK.getInstance().init(EditorConfig.Builder().context(RuntimeEnvironment.getApplication()).builder())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The bar and its panel are attached to these two ids, which service.init receives below,
        // so both views must be in the layout first.
        activity.setContentView(LinearLayout(activity).apply {
            addView(FrameLayout(activity).apply { id = R.id.function_bar_container })
            addView(FrameLayout(activity).apply { id = R.id.function_panel_container })
        })
        val service = ServiceManager.getService(IFunctionBarService::class.java)
        // init's return value is what getFuncBarController looks the controller up by; the `!!`
        // fails the test if no controller was made.
        val controller = service.getFuncBarController(
            service.init(activity, CKFunctionBarConfig(), R.id.function_bar_container, R.id.function_panel_container)
        )!!
        val events = ArrayList<String>()
        controller.addEventListener(object : IEventListener {
            override fun onFuncItemClicked(funcItem: FunctionItem) { events.add("click ${funcItem.type}") }
            override fun onShowChildren(funcItem: FunctionItem) { events.add("children ${funcItem.type}") }
            override fun onBackIconClick(parent: FunctionItem?) { events.add("back ${parent?.type}") }
            override fun onBackToRootState() { events.add("root") }
        })
        val handled = ArrayList<String>()
        controller.addFunctionHandler(object : BaseFunctionHandler(activity, R.id.function_panel_container) {
            // Only add_audio is claimed, so handled ends up listing that item alone.
            override fun isNeedHandle(funcItem: FunctionItem) = funcItem.type == "add_audio"
            override fun onHandleClicked(funcItem: FunctionItem) { handled.add(funcItem.type) }
        })
        val layoutsAsRoot = ArrayList<Boolean>()
        // The hook is called on each bar layout with an isRoot flag; the expected [true, false,
        // true] is root on show, submenu after "audio", root again after back.
        ThemeStore.functionBarViewConfig.dynamicLayoutFunctionBar = { _, _, isRoot -> layoutsAsRoot.add(isRoot) }
        controller.show()
        // Work posted by show() runs only once the main looper is idled, so the shown list is read
        // after this.
        shadowOf(Looper.getMainLooper()).idle()
        val bar = controller.functionBarView!!
        // The expected root order comes from a fresh config instance, so it tracks whatever list
        // that config builds.
        val rootTypes = CKFunctionBarConfig().createFunctionItemList().map { it.type }
        assertEquals(rootTypes, bar.getShowFuncList()!!.map { it.type })

        // "audio" is a parent item: its click fires both a click event and a children event and
        // replaces the shown list with its four children.
        bar.performItemClick("audio")
        assertEquals(listOf("add_audio", "add_audio_effect", "add_extract_audio", "type_audio_record"),
            bar.getShowFuncList()!!.map { it.type })
        bar.performItemClick("add_audio")
        assertEquals(listOf("add_audio"), handled)

        // Back from the submenu is consumed (true) and restores the root list; the second back at
        // the end has nothing left to pop and returns false.
        assertTrue(controller.onBackPressed())
        assertEquals(rootTypes, bar.getShowFuncList()!!.map { it.type })
        // ThemeStore keeps this hook statically, so it is cleared before the asserts that could
        // fail and leave it set for later tests.
        ThemeStore.functionBarViewConfig.dynamicLayoutFunctionBar = null
        assertEquals(listOf(true, false, true), layoutsAsRoot)
        // Back reports the parent it leaves ("audio"), then the separate return-to-root event
        // follows.
        assertEquals(listOf("click audio", "children audio", "click add_audio", "back audio", "root"), events)
        assertFalse(controller.onBackPressed())
    }
}
