/*
 * Builds the editor's top bar at runtime and turns its taps into events on a view model shared
 * through the activity. Construction first registers an observer for resolution text changes, then
 * adds a close button, a position label, a save or next button and a resolution toggle to the
 * bar's default icon container, placed by RelativeLayout rules, several of them tied to sibling
 * ids. Taps write TopFunctionBarEvent values into topFunctionBarEvent, and the resolution toggle
 * also tells the bar view to redraw its state. Views found by id are cached in a SparseArray for
 * later lookups.
 */
package com.ss.ugc.android.editor.components.base.topfunctionbar

import android.graphics.Color
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.base.topfunctionbar.view.CKDefaultTopFunctionBarView
import com.ss.ugc.android.editor.components.base.topfunctionbar.viewmodel.TopFunctionBarViewModel
import com.ss.ugc.android.editor.components.base.utils.setSafeOnClickListener
import com.ss.ugc.android.editor.core.settings.KVSettingsManager
import com.ss.ugc.android.editor.core.settings.SettingsKey
import com.ss.ugc.android.editor.core.vm.EditViewModelFactory
import com.ss.ugc.android.editor.preview.utils.SizeUtil.dp
import com.volcengine.ckbase.utils.SizeUtil

class TopFunctionBarController(
    private val activity: FragmentActivity,
    val topFunctionBarView: CKDefaultTopFunctionBarView,
    val isHaveImgNoSave: Boolean = false
) {
    /**
     * Fetched on first use from the activity's provider; that first use happens inside init,
     * through initClickListener.
     */
    val viewModel: TopFunctionBarViewModel by lazy {
        EditViewModelFactory.viewModelProvider(activity).get(TopFunctionBarViewModel::class.java)
    }

    /** Declared before the init block, so getView works while init runs. */
    private val findViewCache = SparseArray<View?>()

    /**
     * The observer is registered before any view exists, so an early resolution update finds no
     * label through getView and is skipped.
     */
    init {
        initClickListener()
        initDefaultTopBar()
    }

    fun addView(view: View, lp: ViewGroup.LayoutParams) {
        topFunctionBarView.defaultIconTopBar.addView(view, lp)
    }

    /**
     * A cache hit returns at once; on a miss the bar view is searched, and a null result is not
     * stored, so later calls retry. The cast is unchecked, so asking for the wrong T fails only
     * where the caller uses the result. A view removed from the bar stays cached.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T? {
        var view: View? = findViewCache.get(id)
        if (view != null) {
            return view as T
        }
        view = topFunctionBarView.findViewById(id) ?: return null
        findViewCache.put(id, view)
        return view as T
    }

    private fun initDefaultTopBar() {
        val closeView = ImageView(activity)
        closeView.id = R.id.topBarCloseViewId
        closeView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ck_top_close))
        closeView.setOnClickListener {
            viewModel.topFunctionBarEvent.value = TopFunctionBarEvent.CLOSE
        }
        // The close button is 32x32 dp, vertically centred, with a 23 dp left margin.
        val closeParams = RelativeLayout.LayoutParams(SizeUtil.dp2px(32f), SizeUtil.dp2px(32f))
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL)
        closeParams.leftMargin = com.ss.ugc.android.editor.track.utils.SizeUtil.dp2px(23f)
        topFunctionBarView.defaultIconTopBar.addView(closeView, closeParams)

        val positionView = TextView(activity).apply {
            id = R.id.topBarPositionViewId
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            gravity = Gravity.CENTER
            includeFontPadding = false
            setShadowLayer(
                dp(1f).toFloat(),
                0f,
                0f,
                ContextCompat.getColor(this.context, R.color.transparent_50p)
            )
        }
        val positionParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        positionParams.addRule(RelativeLayout.CENTER_VERTICAL)
        // Placed to the right of the close button, whose id was set above.
        positionParams.addRule(RelativeLayout.RIGHT_OF, R.id.topBarCloseViewId)
        positionParams.leftMargin = com.ss.ugc.android.editor.track.utils.SizeUtil.dp2px(15f)
        topFunctionBarView.defaultIconTopBar.addView(positionView, positionParams)

        // Template mode is read once while the bar is built, so changing the setting later does
        // not alter what the complete button sends.
        val enable: Boolean = KVSettingsManager.get(SettingsKey.ENABLE_TEMPLATE_MODE, false)
        val completeView = TextView(this.activity).apply {
            id = R.id.topBarCompleteViewId
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            // The label shows next when the controller was built with isHaveImgNoSave, otherwise
            // save.
            text = if (isHaveImgNoSave) "下一步" else "保存"
            gravity = Gravity.CENTER
            setPadding(dp(16), dp(7), dp(16), dp(7))
            background = ContextCompat.getDrawable(this.context, R.drawable.ck_top_complete_style)
            // In template mode a tap sends ACTION_ENTER_TEMPLATE_SETTING; otherwise it sends
            // ACTION_EXPORT.
            setSafeOnClickListener {
                viewModel.topFunctionBarEvent.value =
                    if (enable) TopFunctionBarEvent.ACTION_ENTER_TEMPLATE_SETTING else TopFunctionBarEvent.ACTION_EXPORT
            }
        }
        val completeParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        completeParams.addRule(RelativeLayout.CENTER_VERTICAL)
        completeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        completeParams.rightMargin = dp(16)
        topFunctionBarView.defaultIconTopBar.addView(completeView, completeParams)

        val resolutionView = createResolutionView()
        // The toggle is 75x32 dp and sits left of the complete button with a 16 dp gap, so it
        // stays attached to that button whatever width the button's text gives it.
        val lp = RelativeLayout.LayoutParams(
            ViewGroup.MarginLayoutParams(
                SizeUtil.dp2px(75f),
                SizeUtil.dp2px(32f)
            )
        ).also {
            it.addRule(RelativeLayout.CENTER_VERTICAL)
            it.addRule(RelativeLayout.LEFT_OF, R.id.topBarCompleteViewId)
            it.rightMargin = SizeUtil.dp2px(16f)
        }
        topFunctionBarView.defaultIconTopBar.addView(resolutionView, lp)
    }

    fun switchIconTopBar(switchDefault: Boolean) {
        topFunctionBarView.switchIconTopBar(switchDefault)
    }

    private fun createResolutionView(): View {
        // The layout starts activated. Its click handler flips that flag, so taps alternate
        // between opening the popup and closing it.
        val resolutionLayout = RelativeLayout(activity).apply {
            id = R.id.topBarResolutionLayoutId
            isActivated = true
            background = ContextCompat.getDrawable(this.context, R.drawable.ck_top_resolution_style)
            // An activated layout means the resolution popup is not showing yet
            setOnClickListener {
                if (it.isActivated) {
                    // The popup is anchored to the complete button, found by searching the whole
                    // activity.
                    val textView = activity.findViewById<View>(R.id.topBarCompleteViewId)
                    // Passing the controller lets the popup code call enableResolutionFpsView,
                    // disableResolutionFpsView and the change methods below.
                    viewModel.showResolutionPopupWindow(activity, this@TopFunctionBarController, textView)
                    topFunctionBarView.onResolutionViewStateChanged(TopFunctionBarEvent.ENABLE_RESOLUTION)
                    it.isActivated = false
                } else {
                    // The bar found through the activity is notified, and then the bar this
                    // controller holds.
                    activity.findViewById<CKDefaultTopFunctionBarView>(R.id.topBarViewId)
                        ?.onResolutionViewStateChanged(TopFunctionBarEvent.DISABLE_RESOLUTION)
                    topFunctionBarView.onResolutionViewStateChanged(TopFunctionBarEvent.DISABLE_RESOLUTION)
                    // Setting the flag again means the next tap opens the popup once more.
                    it?.isActivated = true
                }
            }
        }
        val resolutionValue = TextView(activity).apply {
            id = R.id.topBarResolutionValueViewId
            setTextColor(ContextCompat.getColor(this.context, R.color.resolution_text_color))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            gravity = Gravity.CENTER
            text = this.context.getString(R.string.cke_components_top_function_720)
        }
        resolutionLayout.removeView(resolutionValue)
        var lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            SizeUtil.dp2px(18f)
        )
        lp.leftMargin = SizeUtil.dp2px(13f)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        // The value text is 18 dp tall with a 13 dp left inset, and starts at the 720 string
        // resource until changeDefaultResolutionValue replaces it.
        resolutionLayout.addView(resolutionValue, lp)


        val resolutionIcon = ImageView(activity).apply {
            id = R.id.topBarResolutionIconViewId
            setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ck_enable_resolution))
        }
        resolutionLayout.removeView(resolutionIcon)
        lp = RelativeLayout.LayoutParams(
            SizeUtil.dp2px(14f),
            SizeUtil.dp2px(14f)
        )
        lp.leftMargin = SizeUtil.dp2px(4f)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        // The 14 dp icon sits 4 dp right of the value text, which must therefore keep its id.
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.topBarResolutionValueViewId)
        resolutionLayout.addView(resolutionIcon, lp)
        return resolutionLayout
    }

    /**
     * Unlike a tap on the toggle, this also publishes ENABLE_RESOLUTION to observers of the view
     * model, then clears the activated flag on the given view.
     */
    fun enableResolutionFpsView(view: View) {
        viewModel.topFunctionBarEvent.value = TopFunctionBarEvent.ENABLE_RESOLUTION
        topFunctionBarView.onResolutionViewStateChanged(TopFunctionBarEvent.ENABLE_RESOLUTION)
        view.isActivated = false
    }

    /**
     * By default the view is looked up through the cache by the bar's resolutionViewId. If none is
     * found, only the events are sent.
     */
    fun disableResolutionFpsView(view: View? = this.getView(topFunctionBarView.resolutionViewId)) {
        viewModel.topFunctionBarEvent.value = TopFunctionBarEvent.DISABLE_RESOLUTION
        topFunctionBarView.onResolutionViewStateChanged(TopFunctionBarEvent.DISABLE_RESOLUTION)
        view?.isActivated = true
    }

    /**
     * Setting the LiveData makes the observer from initClickListener rewrite the label; the popup
     * manager is also given the new default.
     */
    fun changeDefaultResolutionValue(value: String) {
        viewModel.changeResolutionValue.value = value
        viewModel.resolutionFpsPopupManager.changeDefaultResolution(value)
    }

    /**
     * Only the popup manager learns the fps value; no label in this bar shows it.
     */
    fun changeDefaultFpsValue(value: String) {
        viewModel.resolutionFpsPopupManager.changeDefaultFps(value)
    }

    /**
     * Despite its name, this registers only the activity-scoped observer that copies each new
     * resolution string into the value label through the bar view.
     */
    private fun initClickListener() {
        viewModel.changeResolutionValue.observe(activity) {
            val resolutionValueView = getView<View>(R.id.topBarResolutionValueViewId) ?: return@observe
            topFunctionBarView.changeResolutionValue(resolutionValueView, it)
        }
    }
}
