package com.ss.ugc.android.editor.bottom.mvi

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.bottom.IEventListener

/**
 * The function bar's state: the root list, the menu shown (currentItem, null at the root), and the
 * changes of items the bar shows. Clicks go to the handlers and the listeners.
 */
class FunctionBarViewModel : ViewModel() {
    val rootFuncListState = MutableLiveData<List<FunctionItem>>()
    val insertItemState = MutableLiveData<InsertFunItem>()
    val removeItemState = MutableLiveData<FunctionItem>()
    val updateItemState = MutableLiveData<FunctionItem>()
    val replaceItemState = MutableLiveData<ReplaceFunItem>()

    /** The depth and item of the child menu to show. */
    val expendChildListState = MutableLiveData<Pair<Int?, FunctionItem?>>()

    /** Asks the bar to go back to the root list. */
    val backToRootEvent = MutableLiveData<Boolean>()

    var currentItem: FunctionItem? = null
        private set
    var currentFuncType: String? = null
        private set
    private var depth = 0

    val functionHandlers = ArrayList<BaseFunctionHandler>()
    val eventListeners = ArrayList<IEventListener>()

    fun dispatch(action: FunctionBarViewAction) {
        when (action) {
            is FunctionBarViewAction.FuncItemClickAction -> onItemClick(action.funcItem)
            is FunctionBarViewAction.BackClickAction -> onBack(action.funcItem)
            is FunctionBarViewAction.BackToRootAction -> {
                currentItem = null
                depth = 0
                eventListeners.toList().forEach { it.onBackToRootState() }
            }
            is FunctionBarViewAction.CurrentFuncTypeAction -> currentFuncType = action.funcType
        }
    }

    /** Shows the menu of [item] (a selection menu or a child list). */
    fun showChildren(item: FunctionItem, menuDepth: Int = depth + 1) {
        currentItem = item
        depth = menuDepth
        expendChildListState.value = menuDepth to item
        eventListeners.toList().forEach { it.onShowChildren(item) }
    }

    private fun onItemClick(item: FunctionItem) {
        eventListeners.toList().forEach { it.onFuncItemClicked(item) }
        functionHandlers.firstOrNull { it.isNeedHandle(item) }?.onHandleClicked(item)
        if (item.children.isNotEmpty()) showChildren(item)
    }

    private fun onBack(item: FunctionItem?) {
        eventListeners.toList().forEach { it.onBackIconClick(item) }
        val parent = item?.parent
        if (parent != null && depth > 1) {
            currentItem = parent
            depth -= 1
            expendChildListState.value = depth to parent
        } else {
            backToRootEvent.value = true
        }
    }

    companion object {
        @JvmStatic
        fun get(activity: FragmentActivity): FunctionBarViewModel =
            ViewModelProvider(activity).get(FunctionBarViewModel::class.java)
    }
}
