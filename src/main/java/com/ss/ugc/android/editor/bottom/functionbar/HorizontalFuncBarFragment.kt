/*
 * Shows a horizontal, themeable strip of function items whose contents and navigation are driven
 * by the activity-scoped FunctionBarViewModel. LiveData states posted by the view model (root
 * list, insert, remove, update, replace, expand child) are applied to the list adapter, and taps
 * on items or the back button go back as dispatched actions. Theme values from ThemeStore are read
 * in onCreate and applied to views in onViewCreated. The isRoot flag tracks whether the root list
 * or a child list is shown; showChildList clears it and backToRoot sets it, and it controls
 * back-icon visibility, child gravity and what setList receives.
 */
package com.ss.ugc.android.editor.bottom.functionbar

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.functions.FuncBarSettingsManager
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.theme.AlignInParent
import com.ss.ugc.android.editor.base.theme.FuncBarViewConfig
import com.ss.ugc.android.editor.base.theme.ThemeStore
import com.ss.ugc.android.editor.base.view.FuncItemDecoration
import com.ss.ugc.android.editor.bottom.R
import com.ss.ugc.android.editor.bottom.adapter.BaseFuncListAdapter
import com.ss.ugc.android.editor.bottom.adapter.FunctionListAdapter
import com.ss.ugc.android.editor.bottom.adapter.IFunctionItemClick
import com.ss.ugc.android.editor.bottom.mvi.FunctionBarViewAction
import com.ss.ugc.android.editor.bottom.mvi.FunctionBarViewModel
import com.ss.ugc.android.editor.core.settings.KVSettingsManager
import com.ss.ugc.android.editor.core.settings.SettingsKey
import com.ss.ugc.android.editor.core.utils.DLog
import com.volcengine.ckbase.utils.SizeUtil

class HorizontalFuncBarFragment : Fragment() {

    companion object {
        fun newInstance() = HorizontalFuncBarFragment()
    }

    private var backIconLayout: View? = null

    private var isRoot = false

    private var functionListAdapter: BaseFuncListAdapter<*>? = null

    private var functionBarViewModel : FunctionBarViewModel? = null

    var recyclerView: RecyclerView? = null
        private set

    var functionBarThemeConfig: FuncBarViewConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the SDK is not initialized, the view model and theme stay null, so every later
        // dispatch, observer and theme step becomes a no-op.
        if (!EditorSDK.getInstance().isInitialized) return
        functionBarViewModel = FunctionBarViewModel.get(requireActivity())
        functionBarViewModel?.apply {
            // The first list shown counts as root only when the view model has no current item at
            // creation time.
            isRoot = currentItem == null
            functionBarThemeConfig = ThemeStore.functionBarViewConfig
            rootFuncListState.observe(this@HorizontalFuncBarFragment) {
                it?.let {
                    updateFunctionList(it)
                    // Marks the current type as "root_item", the value backToRoot compares against
                    // to skip redundant work.
                    dispatch(FunctionBarViewAction.CurrentFuncTypeAction("root_item"))
                }
            }
            insertItemState.observe(this@HorizontalFuncBarFragment) {
                insertItem(it.index, it.functionItem)
            }
            removeItemState.observe(this@HorizontalFuncBarFragment) {
                removeItem(it)
            }
            // Update events are observed forever, so they arrive even while the fragment is
            // stopped. The observer is removed only in onDestroy. updateObserver is a property
            // initialized at construction, so it already exists here even though it is declared
            // further down.
            updateItemState.observeForever(updateObserver)
            replaceItemState.observe(this@HorizontalFuncBarFragment) {
                replaceItem(it.oldFuncType, it.newFunctionItem)
            }
            expendChildListState.observe(this@HorizontalFuncBarFragment) {
                showChildList(it.first, it.second)
            }
        }
    }

    /**
     * Item taps only forward the item and its adapter position to the view model, which decides
     * what happens next.
     */
    private val funcItemClick: IFunctionItemClick = object : IFunctionItemClick {
        override fun onItemClick(funcItem: FunctionItem, position: Int) {
            functionBarViewModel?.dispatch(FunctionBarViewAction.FuncItemClickAction(funcItem, position))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_bottom_function_bar_layout, container, false)
    }

    private val updateObserver = Observer<FunctionItem> {
        updateItem(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Resource id 0 means no themed background, so the layout's own background is kept.
        functionBarThemeConfig?.funcBarBackgroundDrawableRes?.let {
            if (it != 0)
                view.findViewById<ConstraintLayout>(R.id.functionBarLayout)?.run {
                    background = ContextCompat.getDrawable(requireContext(), it)
                }
        }
        functionBarThemeConfig?.funcBarHeight?.let {
            // funcBarHeight is given in dp and converted to pixels for the root view's height.
            view.layoutParams.height = SizeUtil.dp2px(it)
        }

        recyclerView = view.findViewById(R.id.rcy_function_list)
        recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER

        backIconLayout = view.findViewById<FrameLayout>(R.id.iv_back_container).apply {
            functionBarThemeConfig?.run {
                val layoutParams = this@apply.layoutParams
                // A zero width or height in the theme leaves the layout's own size for that
                // dimension.
                if (backIconContainerWidth != 0) {
                    layoutParams.width = SizeUtil.dp2px(backIconContainerWidth)
                }
                if (backIconContainerHeight != 0) {
                    layoutParams.height = SizeUtil.dp2px(backIconContainerHeight)
                }
                if (backIconContainerBg != 0) {
                    this@apply.background = ContextCompat.getDrawable(requireContext(), backIconContainerBg)
                }
                // Margins are applied only for positive values and only when the params support
                // margins. The params are then assigned back so the view lays out again.
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    if (backIconContainerStartMargin > 0) {
                        layoutParams.leftMargin = SizeUtil.dp2px(backIconContainerStartMargin)
                    }
                    if (backIconContainerEndMargin > 0) {
                        layoutParams.rightMargin = SizeUtil.dp2px(backIconContainerEndMargin)
                    }
                    if (backIconContainerTopMargin > 0) {
                        layoutParams.topMargin = SizeUtil.dp2px(backIconContainerTopMargin)
                    }
                    if (backIconContainerBottomMargin > 0) {
                        layoutParams.bottomMargin = SizeUtil.dp2px(backIconContainerBottomMargin)
                    }
                    this@apply.layoutParams = layoutParams
                }
            }

            // hideBackIcon is stored here because showChildList reads it later. The back button is
            // hidden at the root, or always when the theme hides it.
            hideBackIcon = functionBarThemeConfig?.hideFunctionBarBackIcon ?: false
            visibility = if (isRoot || hideBackIcon) View.GONE else View.VISIBLE
            setOnClickListener {
                functionBarViewModel?.run {
                    // The back action carries the view model's current item at click time, not the
                    // one present when the view was built.
                    dispatch(FunctionBarViewAction.BackClickAction(currentItem))
                }
            }
        }
        // Only child lists take the themed alignment; the root list keeps the layout's gravity
        // here.
        if (!isRoot) {
            (recyclerView?.layoutParams as FrameLayout.LayoutParams).also { layoutParam ->
                functionBarThemeConfig?.apply {
                    layoutParam.gravity = when (childrenAlignInParent) {
                        AlignInParent.LEFT -> Gravity.LEFT
                        AlignInParent.RIGHT -> Gravity.RIGHT
                        AlignInParent.CENTER -> Gravity.CENTER
                    }
                }
            }
        }

        (functionBarThemeConfig?.itemSpacing ?: 0).let {
            // An item spacing of 0 means no decoration is added.
            if (it != 0) {
                recyclerView?.addItemDecoration(FuncItemDecoration(it))
            }
        }

        //set back icon
        val backIconDrawableRes = functionBarThemeConfig?.backIconDrawableRes ?: 0
        // The themed back icon replaces the layout's image only for a non-zero resource;
        // drawBackIcon may replace it again per depth.
        backIconImageView = view.findViewById<ImageView>(R.id.iv_bottom_func_back)?.apply {
            if (backIconDrawableRes != 0) {
                setImageDrawable(
                    ContextCompat.getDrawable(this.context, backIconDrawableRes)
                )
            }
        }

        // This runs after the container drawable at backIconContainerBg is applied. If both are
        // non-zero, the solid color replaces that drawable.
        val backBackgroundColorRes = functionBarThemeConfig?.backIconContainerBackgroundColor ?: 0
        if (backBackgroundColorRes != 0) {
            val bgColor = ContextCompat.getColor(requireContext(), backBackgroundColorRes)
            backIconLayout?.setBackgroundColor(bgColor)
        }

        recyclerView?.let { it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)}

        // A default FunctionListAdapter is created only when none was supplied. setFuncListAdapter
        // must therefore be called before the view is created for its adapter to be attached.
        if  (functionListAdapter == null) {
            functionListAdapter = FunctionListAdapter(requireActivity())
        }
        recyclerView?.run {
            functionListAdapter?.setFunctionItemClick(funcItemClick)
            adapter = functionListAdapter
        }

        // In default edit mode the list container gets 4 dp margins at start and end.
        if (KVSettingsManager.get(SettingsKey.DEFAULT_EDIT_MODE, false)) {
            view.findViewById<FrameLayout>(R.id.recyclerViewContainer)?.let {
                //设置底部功能面板与左右边框的距离
                (it.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    val marginSize = 4f
                    marginStart = SizeUtil.dp2px(marginSize)
                    marginEnd = SizeUtil.dp2px(marginSize)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        functionBarViewModel?.updateItemState?.removeObserver(updateObserver)
    }

    /**
     * Set in onViewCreated from the theme; false until then.
     */
    private var hideBackIcon = false

    private fun insertItem(index: Int, funcItem: FunctionItem) {
        functionListAdapter?.insertItem(index, funcItem)
        // Inserts and removals change the item count, so the theme's dynamic layout is rerun.
        // Updates and replacements keep the count and skip this step.
        updateItemWidth()
    }

    private fun removeItem(funcItem: FunctionItem) {
        functionListAdapter?.removeItem(funcItem)
        updateItemWidth()
    }

    private fun updateItem(funcItem: FunctionItem) {
        functionListAdapter?.updateItem(funcItem)
    }

    private fun replaceItem(funcType: String, newItem: FunctionItem) {
        functionListAdapter?.replaceItem(funcType, newItem)
    }

    private fun updateFunctionList(functionItemList: List<FunctionItem>) {
        // Items pass through FuncBarSettingsManager.filter first, so the adapter may hold fewer
        // items than the list given.
        val newList = FuncBarSettingsManager.filter(functionItemList)
        functionListAdapter?.run {
            setList(newList, isRoot)
        }

        updateItemWidth()
    }

    private fun updateItemWidth() {
        recyclerView?.let {
            // Returns without layout work when no adapter data exists. Otherwise the optional
            // theme callback gets the RecyclerView, the shown list and the root flag.
            val dataList = functionListAdapter?.dataList ?: return
            functionBarThemeConfig?.dynamicLayoutFunctionBar?.invoke(it, dataList, isRoot)
        }
    }

    /**
     * Switches the bar to parentItem's children: the view model learns the new current type, the
     * back button is shown (unless hidden by the theme), and the children replace the shown list
     * with themed gravity. A null parentItem does nothing.
     */
    private fun showChildList(depth: Int?, parentItem: FunctionItem?) {
        parentItem?.let {
            DLog.d("FunctionBar", "showChildList:funcType=${it.type}")
            functionBarViewModel?.dispatch(
                FunctionBarViewAction.CurrentFuncTypeAction(it.type)
            )
            // Cleared before updateFunctionList so setList and the dynamic layout receive false
            // for the child list.
            isRoot = false
            if (!hideBackIcon) {
                backIconLayout?.visibility = View.VISIBLE
                // The back icon is redrawn for the depth only when a depth was given.
                depth?.let { drawBackIcon(depth) }
            } else {
                backIconLayout?.visibility = View.GONE
            }

            updateFunctionList(it.children)
            val layoutParams = recyclerView?.layoutParams as FrameLayout.LayoutParams
            functionBarThemeConfig?.apply {
                layoutParams.gravity = when (childrenAlignInParent) {
                    AlignInParent.LEFT -> Gravity.LEFT
                    AlignInParent.RIGHT -> Gravity.RIGHT
                    AlignInParent.CENTER -> Gravity.CENTER
                }
            }
        }
    }

    private var backIconImageView: ImageView? = null

    /**
     * The theme's customBackIcon maps depth to a drawable. A null result keeps the current icon.
     */
    private fun drawBackIcon(depth: Int) {
        functionBarThemeConfig?.customBackIcon?.let {
            val drawable = it.invoke(depth)
            if (drawable != null) {
                backIconImageView?.setImageDrawable(drawable)
            }
        }

    }

    /**
     * Returns the filtered list currently shown, either the root list or a child list.
     */
    fun getShowFuncList() = functionListAdapter?.dataList

    /**
     * Runs the same listener as a real tap, so it dispatches BackClickAction with the current
     * item.
     */
    fun performBackIconClick() {
        backIconLayout?.performClick()
    }

    /** Clicks the item of [funcType]: the one shown, else the one in the root list's tree. */
    fun performItemClick(funcType: String) {
        val shown = functionListAdapter?.dataList.orEmpty()
        // If the type is not shown, index is -1; that -1 is still sent as the position when the
        // item is found in the tree instead.
        val index = shown.indexOfFirst { it.type == funcType }
        val item = shown.getOrNull(index) ?: findItem(functionBarViewModel?.rootFuncListState?.value.orEmpty(), funcType) ?: return
        functionBarViewModel?.dispatch(FunctionBarViewAction.FuncItemClickAction(item, index))
    }

    /**
     * Depth-first, pre-order search: each item is checked before its children, so for a tree
     * [A[B], C] looking up C visits A, B, then C. The first match at any depth wins.
     */
    private fun findItem(items: List<FunctionItem>, funcType: String): FunctionItem? {
        items.forEach { item ->
            if (item.type == funcType) return item
            findItem(item.children, funcType)?.let { return it }
        }
        return null
    }

    /**
     * Only stores the adapter; it reaches the RecyclerView in onViewCreated.
     */
    fun <VH : RecyclerView.ViewHolder> setFuncListAdapter(adapter: BaseFuncListAdapter<VH>) {
        functionListAdapter = adapter
    }

    fun setFuncBarClickable(clickable: Boolean) {
        functionListAdapter?.setClickable(clickable)
    }

    /**
     * Does nothing when the root list is already current or when no root list has been posted.
     * Otherwise it redraws the root list with isRoot set first, hides the back button and notifies
     * the view model.
     */
    fun backToRoot() {
        if (functionBarViewModel?.currentFuncType == "root_item") return
        functionBarViewModel?.rootFuncListState?.value?.let {
            isRoot = true
            updateFunctionList(it)
            backIconLayout?.visibility = View.GONE
            functionBarViewModel?.dispatch(FunctionBarViewAction.BackToRootAction(true))
        }
    }

}
