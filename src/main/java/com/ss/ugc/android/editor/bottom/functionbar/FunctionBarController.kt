/*
 * Fills the activity-scoped FunctionBarViewModel with the root items, then reacts to slot
 * selection. For a selected slot, its track and the slot go to the config, and any item it returns
 * is opened through showChildren. A cleared selection returns to the root when the config
 * intercepts the current item. Item lookups search the root tree first, then the tree of the
 * current item's topmost ancestor. The bar fragment exists only after show(); until then, calls
 * that reach functionBarView do nothing.
 */
package com.ss.ugc.android.editor.bottom.functionbar

import androidx.fragment.app.FragmentActivity
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.functions.IFunctionManager
import com.ss.ugc.android.editor.bottom.IEventListener
import com.ss.ugc.android.editor.bottom.IFunctionBarController
import com.ss.ugc.android.editor.bottom.mvi.FunctionBarViewAction
import com.ss.ugc.android.editor.bottom.mvi.FunctionBarViewModel
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.asLiveData
import com.ss.ugc.android.editor.core.event.SelectSlotEvent
import com.ss.ugc.android.editor.core.getNLEModel

/**
 * The function bar of [activity] in [barContainerId] (a HorizontalFuncBarFragment over the items of
 * [config]); panels of its handlers open in [panelContainerId]. A selected slot opens the menu the
 * config gives for it; clearing the selection leaves such a menu.
 */
class FunctionBarController(
    val activity: FragmentActivity,
    private val config: EditorConfig.IFunctionBarConfig,
    private val barContainerId: Int,
    private val panelContainerId: Int
) : IFunctionBarController {

    private val viewModel = FunctionBarViewModel.get(activity)

    override var functionBarView: HorizontalFuncBarFragment? = null
        private set

    override val functionManager: IFunctionManager = object : IFunctionManager {
        // Depth-first search of the root list. When that fails, it walks parent links from the
        // current item up to its topmost ancestor, then checks that ancestor and searches its
        // tree, which covers menus whose root is not in the root list.
        override fun findFuncItemByType(type: String): FunctionItem? =
            find(viewModel.rootFuncListState.value.orEmpty(), type)
                ?: viewModel.currentItem?.let { generateSequence(it) { p -> p.parent }.last() }
                    ?.let { if (it.type == type) it else find(it.children, type) }

        // Mutates the found item in place, then posts it to updateItemState for the bar to redraw;
        // an unknown type does nothing.
        override fun updateFuncItem(type: String, update: (FunctionItem) -> Unit) {
            val item = findFuncItemByType(type) ?: return
            update(item)
            viewModel.updateItemState.value = item
        }
    }

    init {
        // The root items are set before any observer is registered, so lookups work even before
        // show().
        viewModel.rootFuncListState.value = config.createFunctionItemList()
        viewModel.backToRootEvent.observe(activity) { functionBarView?.backToRoot() }
        // Both observers are bound to the activity's lifecycle and stop when it is destroyed.
        ContextProvider.get(activity).asLiveData<SelectSlotEvent>("slot_select_change_event").observe(activity) { event ->
            val slot = event?.slot
            val editorContext = ContextProvider.get(activity)
            // The slot's track is looked up by uuid in the current model. A slot that no track
            // holds is handled like a cleared selection.
            val track = slot?.let { s -> editorContext.getNLEModel().tracks.firstOrNull { t -> t.slots.any { it.uuid == s.uuid } } }
            if (slot != null && track != null) {
                config.onTrackSelected(track, slot, functionManager)?.let { viewModel.showChildren(it, 1) }
            } else {
                val current = viewModel.currentItem
                if (current != null && config.shouldInterceptToRoot(current)) functionBarView?.backToRoot()
            }
        }
    }

    /**
     * Pre-order search: an item is tested before its children, so the first match along the
     * earliest branch wins.
     */
    private fun find(items: List<FunctionItem>, type: String): FunctionItem? {
        for (item in items) {
            if (item.type == type) return item
            find(item.children, type)?.let { return it }
        }
        return null
    }

    override fun addFunctionHandler(handler: BaseFunctionHandler) {
        viewModel.functionHandlers.add(handler)
    }

    override fun addEventListener(listener: IEventListener) {
        viewModel.eventListeners.add(listener)
    }

    override fun show() {
        // Replaces whatever fragment holds the container. Allowing state loss keeps the commit
        // from throwing after the activity has saved its state. The field is set at once, although
        // the fragment attaches later.
        val fragment = HorizontalFuncBarFragment.newInstance()
        activity.supportFragmentManager.beginTransaction()
            .replace(barContainerId, fragment)
            .commitAllowingStateLoss()
        functionBarView = fragment
    }

    override fun onBackPressed(): Boolean {
        val manager = activity.supportFragmentManager
        // A panel fragment is removed synchronously, so a second back press in a row finds it gone
        // and steps the menu back instead.
        manager.findFragmentById(panelContainerId)?.let {
            manager.beginTransaction().remove(it).commitNowAllowingStateLoss()
            return true
        }
        // With no panel open, a non-null current item is handed to BackClickAction, as a tap on
        // the back icon would.
        if (viewModel.currentItem != null) {
            viewModel.dispatch(FunctionBarViewAction.BackClickAction(viewModel.currentItem))
            return true
        }
        return false
    }

    /** Leaves the bar's activity state behind (handlers and listeners of this screen). */
    fun release() {
        // Handlers and listeners live in the activity-scoped view model and would outlast this
        // controller, so they are cleared here.
        viewModel.functionHandlers.clear()
        viewModel.eventListeners.clear()
    }
}
