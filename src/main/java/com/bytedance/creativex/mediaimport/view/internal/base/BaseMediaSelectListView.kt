/*
 * Grid list of local media for one category, feeding the shared selection view model and reporting
 * clicks as a stream. Selection, disabled-state and multi-select-strategy changes arrive as
 * observed events and decide between refreshing single items and refreshing the whole list. The
 * data adapter is wrapped first in an optional header adapter and then in an optional footer
 * adapter, and the position-mapping methods undo that wrapping so clicks, scrolling and item
 * decorations work in data positions. Loading can wait until the pager first selects this
 * category's page, and an optional fast scroller turns a scroll proportion into an item position.
 */
package com.bytedance.creativex.mediaimport.view.internal.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bytedance.creativex.mediaimport.R
import com.bytedance.creativex.mediaimport.repository.api.LocalMediaCategory
import com.bytedance.creativex.mediaimport.repository.api.MediaCategory
import com.bytedance.creativex.mediaimport.view.api.IMediaSelectListView
import com.bytedance.creativex.mediaimport.view.internal.IItemDecoration
import com.bytedance.creativex.mediaimport.view.internal.IItemDecorationAdapterFactory
import com.bytedance.creativex.mediaimport.view.internal.IListScrollerView
import com.bytedance.creativex.mediaimport.view.internal.IListSectionIndexer
import com.bytedance.creativex.mediaimport.view.internal.IMaterialSelectorViewModel
import com.bytedance.creativex.mediaimport.view.internal.IMediaSelectListViewModel
import com.bytedance.creativex.mediaimport.view.internal.IMediaSelectPagerViewModel
import com.bytedance.creativex.mediaimport.view.internal.IPositionMappedItemDecoration
import com.bytedance.creativex.mediaimport.view.internal.MaterialSelectedState
import com.bytedance.creativex.mediaimport.view.internal.MultiSelectStrategy
import com.bytedance.creativex.mediaimport.view.internal.scroller.GlideLoadingSwitcher
import com.bytedance.creativex.mediaimport.view.internal.scroller.ImageLoadingSwitcher
import com.bytedance.creativex.mediaimport.view.internal.scroller.ListScrollerView
import com.bytedance.creativex.mediaimport.view.internal.scroller.ListSectionIndexer
import com.bytedance.creativex.mediaimport.view.internal.scroller.PauseImageLoadingScrollListener
import com.bytedance.creativex.mediaimport.view.internal.viewholder.MediaSelectViewHolder
import com.bytedance.creativex.mediaimport.widget.GridSpacingItemDecoration
import com.bytedance.creativex.mediaimport.widget.HeaderItemDecorationAdapterFactory
import com.bytedance.creativex.mediaimport.widget.mediaEmptyView
import com.ss.android.ugc.tools.CukaieManifest
import com.ss.android.ugc.tools.utils.ONLY_DEBUG_ERROR_CONSUMER
import com.ss.android.ugc.tools.utils.UIUtils
import com.ss.android.ugc.tools.view.widget.adapter.DataListAdapter
import com.ss.android.ugc.tools.view.widget.adapter.FooterRecyclerViewAdapter
import com.ss.android.ugc.tools.view.widget.adapter.HeaderRecyclerViewAdapter
import com.ss.android.ugc.tools.view.widget.state.CommonUiState
import com.ss.android.ugc.tools.view.widget.state.IStateAware
import com.ss.android.ugc.tools.view.widget.state.StateView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlin.math.roundToInt

/**
 * Open base for a media grid of one category; subclasses supply createMediaViewHolder and
 * bindMediaViewHolder, and every other hook has a default that a ViewConfigure lambda or an
 * override can replace. A null selectorViewModel means every item counts as selectable and
 * unselected, and a null dataViewModel means selection changes below the threshold refresh
 * nothing.
 */
abstract class BaseMediaSelectListView<DATA>(
    context: Context,
    lifecycle: LifecycleOwner,
    val category: LocalMediaCategory.Type,
    private val selectorViewModel: IMaterialSelectorViewModel<DATA>?,
    private val dataViewModel: IMediaSelectListViewModel<DATA>?,
    private val pagerViewModel: IMediaSelectPagerViewModel<MediaCategory>? = null,
    root: ViewGroup? = null,
    attachToRoot: Boolean = false,
    viewConfigureBuilder: (ViewConfigure<DATA>.() -> Unit)? = null
) : BaseMediaCoreListView<DATA>(context, lifecycle, dataViewModel, root, attachToRoot),
    IMediaSelectListView<DATA> {
    /**
     * Mutable settings filled by the constructor's builder. Defaults are evaluated when the
     * instance is created, before the builder runs, so itemViewCacheSize stays 4 unless it is set
     * explicitly, even if the builder changes listSpanCount.
     */
    open class ViewConfigure<DATA>(
        var listSpanCount: Int = 4,
        var itemViewCacheSize: Int = listSpanCount,
        var autoScrollToFirst: Boolean = true,
        var lazyLoadData: Boolean = true,
        var pauseImageLoadingOnScroll: Boolean = false,
        var selectionChangeNotifyThreshold: Int = 20,
        var itemDecorationIncludeEdge: Boolean = false,
        var itemDecorationSpacing: Float = 1f,
        var bottomSpacing: Float = 0f,
        @DrawableRes var listContentBackgroundRes: Int = 0,
        var enableListScroller: Boolean = false,
        var scrollToHeader: Boolean = false,
        var listScrollerConfigureBuilder: (ListScrollerView.ViewConfigure.() -> Unit)? = null,
        var recyclerViewPool: RecyclerView.RecycledViewPool? = null,
        @StringRes var emptyTextResProvider: ((LocalMediaCategory.Type) -> Int?)? = null,
        var itemViewRatio: Double = 1.0,
        var itemColumnSpacing: Float = 1.5f,
        var itemPadding: Float = 0f,
        var itemAnimator: androidx.recyclerview.widget.RecyclerView.ItemAnimator? =
            androidx.recyclerview.widget.DefaultItemAnimator(),
        /**
         * 用户自己配置的item装饰器
         */
        var itemDecoration: IItemDecoration? = null,
        /**
         * 用户自己配置的 item 装饰器适配器工厂
         */
        var itemDecorationAdapterFactory: IItemDecorationAdapterFactory? = null,
        var disableClickNonSelectable: Boolean = true,
        var showNonSelectableMask: Boolean = true,

        var enableHeader: Boolean = false,
        var showHeaderOnlyWhenNonEmpty: Boolean = true,
        var headerFullSpan: Boolean = true,
        var createHeaderViewHolder: ((ViewGroup) -> RecyclerView.ViewHolder)? = null,
        var bindHeaderViewHolder: ((RecyclerView.ViewHolder) -> Boolean)? = null,

        var enableFooter: Boolean = false,
        var showFooterOnlyWhenNonEmpty: Boolean = true,
        var footerFullSpan: Boolean = true,
        var createFooterViewHolder: ((ViewGroup) -> RecyclerView.ViewHolder)? = null,
        var bindFooterViewHolder: ((RecyclerView.ViewHolder) -> Boolean)? = null,

        var itemViewType: ((position: Int, data: DATA) -> Int?)? = null,
        var createViewHolder: ((
            parent: ViewGroup,
            viewType: Int,
            contentClickListener: (DATA, Int, MaterialSelectedState) -> Unit,
            selectorClickListener: (DATA, Int, MaterialSelectedState) -> Unit
        ) -> RecyclerView.ViewHolder)? = null,
        var bindViewHolder: ((holder: RecyclerView.ViewHolder, position: Int, data: DATA, viewHolderState: BaseMediaViewHolder.State) -> Boolean)? = null,
        var viewHolderConfigureBuilder: (MediaSelectViewHolder.ViewConfigure.() -> Unit)? = null
    ) {
        // Builds a new GridSpacingItemDecoration on every read, converting the dp spacings with
        // the application context, so callers should read it once and keep that instance.
        val actualItemDecoration: IItemDecoration
            get() = itemDecoration ?: GridSpacingItemDecoration(
                listSpanCount,
                UIUtils.dip2Px(CukaieManifest.getAppContext(), itemDecorationSpacing).toInt(),
                itemDecorationIncludeEdge,
                UIUtils.dip2Px(CukaieManifest.getAppContext(), bottomSpacing).toInt()
            )

        // Falls back to a header-aware factory that is handed this whole configuration, so it can
        // read the header settings.
        val actualItemDecorationAdapterFactory: IItemDecorationAdapterFactory
            get() = itemDecorationAdapterFactory
                ?: HeaderItemDecorationAdapterFactory(this)
    }

    /**
     * Created empty here and filled by the builder in the init block below, which runs after this
     * initializer because Kotlin runs initializers in declaration order.
     */
    protected val viewConfigure = ViewConfigure<DATA>()

    /**
     * Stays 0 until configureRecyclerView computes it; resizeView reads it for every created
     * holder, so holders must not be created before init runs.
     */
    protected var itemViewWidth: Int = 0

    /**
     * Forwards every content click, whatever the item's selectable state.
     */
    private val contentClickListener: (DATA, Int, MaterialSelectedState) -> Unit =
        { data, position, state ->
            onMediaContentClick(data, position, state)
        }

    /**
     * Lets a click through when the item is already selected or the selector view model reports it
     * selectable (true when there is no view model), so a selected item that became non-selectable
     * can still be opened.
     */
    private val selectableWrappedClickListener: (DATA, Int, MaterialSelectedState) -> Unit =
        { data, position, state ->
            val selectable = selectorViewModel?.getSelectable(data) ?: true
            if (state.isSelected || selectable) {
                onMediaContentClick(data, position, state)
            }
        }
    /**
     * Selector clicks are never filtered; onMediaSelectorClick both emits the event and changes
     * the selection.
     */
    private val selectorClickListener: (DATA, Int, MaterialSelectedState) -> Unit =
        { data, position, state ->
            onMediaSelectorClick(data, position, state)
        }

    /**
     * Hot stream of click events; subscribers only get clicks made after they subscribe.
     */
    private val clickSubject = PublishSubject.create<IMediaSelectListView.ClickEvent<DATA>>()

    /**
     * Applies the caller's builder once, so every later read of viewConfigure sees the customised
     * values.
     */
    init {
        viewConfigureBuilder?.invoke(viewConfigure)
    }

    /**
     * Set only by provideActualAdapter when the footer is enabled; stays null otherwise.
     */
    private var footerAdapter: FooterRecyclerViewAdapter? = null
    /**
     * Set only when enableHeader is true; the position-mapping methods fall back to the unchanged
     * position while it is null.
     */
    private var headerAdapter: HeaderRecyclerViewAdapter? = null

    private var listScrollerView: IListScrollerView? = null

    /**
     * Gives decorations data positions when a full-span header occupies its own row, so the header
     * is not counted when spacing the grid cells; otherwise the raw layout position is kept.
     */
    private val itemDecorationPositionMapping = object : IPositionMappedItemDecoration.IPositionMapping {
        override fun layoutPosition2DecorationPosition(layoutPosition: Int): Int {
            return if (viewConfigure.enableHeader && viewConfigure.headerFullSpan) {
                layoutPosition2DataPosition(layoutPosition)
            } else {
                layoutPosition
            }
        }
    }

    /**
     * Created on first use and then shared by the pause-on-scroll listener and the list scroller
     * view.
     */
    protected val imageLoadingSwitcher: ImageLoadingSwitcher by lazy { provideImageLoadingSwitcher() }

    /**
     * Order matters: the base init must create contentView and recyclerView before they are
     * configured here, and the observers are registered only once the adapter exists.
     */
    override fun init() {
        super.init()
        initView()
        initObserver(lifecycle)
        if (viewConfigure.listContentBackgroundRes != 0) {
            contentView.setBackgroundResource(viewConfigure.listContentBackgroundRes)
        }
    }

    private fun initView() {
        configureRecyclerView()
        initListScrollerView()
    }

    /**
     * Computes itemViewWidth before anything else, since holder creation sizes each item from it.
     */
    private fun configureRecyclerView() {
        recyclerView.setHasFixedSize(true)

        itemViewWidth = provideItemViewWidth()
        with(viewConfigure) {
            // The decoration is read once so that the same instance gets the position mapping and
            // is wrapped by the adapter factory.
            val actualDecoration = actualItemDecoration
            (actualDecoration as? IPositionMappedItemDecoration)?.setPositionMapping(itemDecorationPositionMapping)
            // Both the raw decoration and its adapter get the mapping when they implement
            // IPositionMappedItemDecoration; only the adapter is added to the RecyclerView.
            val itemDecorationAdapter = actualItemDecorationAdapterFactory.createAdapter(actualDecoration)
            (itemDecorationAdapter as? IPositionMappedItemDecoration)?.setPositionMapping(
                itemDecorationPositionMapping
            )
            recyclerView.addItemDecoration(itemDecorationAdapter.asRawItemDecoration())

            // Padding goes on the start and end edges only and uses the same dp value that
            // provideItemViewWidth subtracts twice, keeping the width calculation consistent.
            if (itemPadding != 0f) {
                ViewCompat.setPaddingRelative(
                    recyclerView,
                    UIUtils.dip2Px(context, itemPadding).toInt(),
                    0,
                    UIUtils.dip2Px(context, itemPadding).toInt(),
                    0
                )
            }

            // A shared pool lets several lists reuse holders; when none is given the RecyclerView
            // keeps its own.
            recyclerViewPool?.let {
                recyclerView.setRecycledViewPool(it)
            }

            // A null itemAnimator from the configuration turns change animations off.
            recyclerView.itemAnimator = itemAnimator

            // The listener is added only when the option is on and the provider returns non-null,
            // so a subclass can return null to opt out.
            if (pauseImageLoadingOnScroll) {
                providePauseImageLoadScrollListener()?.also { scrollListener ->
                    recyclerView.addOnScrollListener(scrollListener)
                }
            }
        }
    }

    /**
     * contentView must be a ViewGroup here, because the scroller view is attached into it.
     */
    private fun initListScrollerView() {
        if (viewConfigure.enableListScroller) {
            // Each scroll proportion the scroller emits moves the list; errors go to the
            // debug-only consumer instead of crashing.
            listScrollerView = provideListScrollerView(contentView as ViewGroup, recyclerView).apply {
                observeScrollProportion().subscribe(
                    {
                        onListScrollerScrolled(it)
                    },
                    ONLY_DEBUG_ERROR_CONSUMER
                )
            }
        }
    }

    /**
     * 列表滚动比例改变时调用，用于滚动列表
     */
    private fun onListScrollerScrolled(proportion: Float) {
        // Uses the data adapter's count, so header and footer rows are left out of the proportion.
        val itemCount = dataAdapter.itemCount
        if (itemCount <= 0) return
        // Example: 100 items at proportion 0.375 round to 38. In a reversed layout, proportion 0
        // gives 100 - 0 = 100, which is clamped to 99.
        val index = (itemCount * proportion)
            .roundToInt()
            .let {
                if (isLayoutReversed) itemCount - it else it
            }
            .coerceIn(0, itemCount - 1)
            .let {
                // Only the first item is redirected, to the header's layout position, when the
                // scroller should reach the header as well; every other index is passed to
                // scrollTo as computed.
                if (it == 0 && viewConfigure.enableHeader && viewConfigure.scrollToHeader) {
                    headerAdapter?.positionToDelegate(it) ?: it
                } else {
                    it
                }
            }
        scrollTo(index)
    }

    /**
     * @return 列表是否反向滚动，获取到的值用于影响列表滚动比例的计算
     */
    protected open val isLayoutReversed: Boolean
        get() = when (val layoutManager = recyclerView.layoutManager) {
            is LinearLayoutManager -> layoutManager.reverseLayout
            is StaggeredGridLayoutManager -> layoutManager.reverseLayout
            else -> false
        }

    /**
     * All three observers depend on the selector view model, so nothing is observed without one.
     * Each is bound to the lifecycle owner and is removed with it.
     */
    private fun initObserver(lifecycleOwner: LifecycleOwner) {
        selectorViewModel?.run {
            // Fired with the items whose selection changed in this category;
            // onSelectionListChanged decides between item-level and whole-list refresh.
            selectListChangedEvent(category).observe(lifecycleOwner) {
                onSelectionListChanged(it)
            }

            // When selection is disabled, any item's state may change, so the whole list is
            // rebound.
            selectDisabledEvent(category).observe(lifecycleOwner) {
                dataAdapter.notifyDataSetChanged()
            }

            // The event carries the previous and new strategy; nothing is refreshed until both are
            // known, such as on the first emission when there is no previous strategy.
            multiSelectStrategyChanged.observe(lifecycleOwner) {
                it?.let { (lastStrategy, newStrategy) ->
                    val currentValue = newStrategy
                    if (currentValue != null && lastStrategy != null) {
                        tryNotifyMultiSelectStrategyChanged(lastStrategy, currentValue)
                    }
                }
            }
        }
    }

    /**
     * With lazyLoadData on, loading waits for the pager to select this list's page instead of
     * starting now.
     */
    override fun loadData() {
        if (viewConfigure.lazyLoadData) {
            lazyLoadOnce()
        } else {
            actualLoadData()
        }
    }

    /**
     * Entry point for other classes in the module to force the real load, bypassing the lazy path.
     */
    @MainThread
    internal fun actualLoadData() {
        super.loadData()
    }

    /**
     * Does nothing when there is no pager view model or no selectedPage, so no load starts from
     * this path then.
     */
    private fun lazyLoadOnce() {
        pagerViewModel?.selectedPage?.also { selectedPage ->
            selectedPage.observe(lifecycle, object : Observer<Pair<MediaCategory, Int>> {
                override fun onChanged(page: Pair<MediaCategory, Int>) {
                    // Load once, as soon as the page of this list gets selected
                    if ((page.first as? LocalMediaCategory)?.type == category) {
                        // The observer removes itself before loading, so selecting the same page
                        // again does not reload it.
                        selectedPage.removeObserver(this)
                        actualLoadData()
                    }
                }
            })
        }
    }

    /**
     * 选中列表变更
     */
    @MainThread
    private fun onSelectionListChanged(list: List<DATA>) {
        // Example with the default threshold of 20: 25 changed items trigger one full rebind,
        // while 3 items trigger three partial rebinds.
        if (list.size > viewConfigure.selectionChangeNotifyThreshold) {
            dataAdapter.notifyDataSetChanged()
        } else {
            // Positions come from the data view model and are sent to the inner data adapter, so
            // they are data positions. Items that are not found (negative position) are skipped,
            // and the payload makes the bind partial (isPartLoad is true).
            list.forEach { data ->
                dataViewModel
                    ?.getDataPosition(data)
                    ?.takeIf { it >= 0 }
                    ?.also { position ->
                        dataAdapter.notifyItemChanged(position, payloadTrigger)
                    }
            }
        }
    }

    /**
     * 尝试根据多选策略变更来决定是否需要刷新
     */
    private fun tryNotifyMultiSelectStrategyChanged(
        lastStrategy: MultiSelectStrategy,
        newStrategy: MultiSelectStrategy
    ) {
        // findChange yields the strategy flags that differ between the two strategies; a list
        // rebinds only when a flag relevant to its category changed.
        val strategy = lastStrategy.findChange(newStrategy)

        when (category) {
            LocalMediaCategory.Type.VIDEO -> {
                if (strategy.contains(MultiSelectStrategy.VIDEO)) {
                    dataAdapter.notifyDataSetChanged()
                }
            }
            LocalMediaCategory.Type.IMAGE -> {
                if (strategy.contains(MultiSelectStrategy.IMAGE)) {
                    dataAdapter.notifyDataSetChanged()
                }
            }
            // The mixed list shows both kinds, so any change other than NON rebinds it; every
            // other category type is left untouched.
            LocalMediaCategory.Type.ALL -> {
                if (strategy != MultiSelectStrategy.NON) {
                    dataAdapter.notifyDataSetChanged()
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Holders report layout positions; the event carries the data position so it matches the data
     * view model's indices.
     */
    private fun onMediaContentClick(
        data: DATA,
        position: Int,
        state: MaterialSelectedState
    ) {
        // Strips the header offset and any base-class mapping, so position 0 is the first media
        // item.
        val dataPosition = layoutPosition2DataPosition(position)
        clickSubject.onNext(IMediaSelectListView.ClickEvent.Content(data, dataPosition, state, category))
    }

    /**
     * The state passed in is the state before the click, which changeSelectState uses to decide
     * the new state.
     */
    private fun onMediaSelectorClick(
        data: DATA,
        position: Int,
        state: MaterialSelectedState
    ) {
        val dataPosition = layoutPosition2DataPosition(position)
        // The event is emitted before the view model changes the selection, so subscribers see the
        // click before the resulting selection change.
        clickSubject.onNext(IMediaSelectListView.ClickEvent.Selector(data, dataPosition, state, category))
        selectorViewModel?.changeSelectState(data, state)
    }

    /**
     * hide() exposes only the Observable side, so callers cannot push events into the subject.
     */
    override fun observeItemClickEvent(): Observable<IMediaSelectListView.ClickEvent<DATA>> {
        return clickSubject.hide()
    }

    /**
     * Wraps the base callback and delegates every event to it, adding only a scroll-to-top on
     * insertion.
     */
    override fun provideListCallback(
        adapter: DataListAdapter<DATA>,
        recyclerView: RecyclerView
    ): ListUpdateCallback {
        val originCallback = super.provideListCallback(adapter, recyclerView)
        return object : ListUpdateCallback by originCallback {
            override fun onInserted(position: Int, count: Int) {
                originCallback.onInserted(position, count)
                // Only insertions at the very top scroll, keeping newly added leading items
                // visible, for example new media appearing at the head of a date-sorted list.
                if (position == 0 && viewConfigure.autoScrollToFirst) {
                    scrollTo(0)
                }
            }
        }
    }

    /**
     * Always a grid with listSpanCount columns; since GridLayoutManager extends
     * LinearLayoutManager, isLayoutReversed reads its reverseLayout.
     */
    override fun provideLayoutManager(recyclerView: RecyclerView): RecyclerView.LayoutManager {
        return GridLayoutManager(context, viewConfigure.listSpanCount).apply {
            // Returns detached children to the recycled pool, which matters when the pool is
            // shared between lists.
            recycleChildrenOnDetach = true
            recyclerView.setItemViewCacheSize(viewConfigure.itemViewCacheSize)
        }
    }

    /**
     * Only replaces the empty-state view, and only when the base returns a StateView.
     */
    override fun providePageStateView(content: View): IStateAware<CommonUiState> {
        return super.providePageStateView(content).also { stateAware ->
            (stateAware as? StateView)?.updateViewProvider(
                CommonUiState.EMPTY
            ) {
                // The provider can return null to fall back to the built-in hint for the category;
                // the when covers the three category types the list handles.
                val emptyTextRes = viewConfigure.emptyTextResProvider?.invoke(category) ?: when (category) {
                    LocalMediaCategory.Type.ALL -> R.string.tools_no_media_hint
                    LocalMediaCategory.Type.VIDEO -> R.string.tools_no_video_hint
                    LocalMediaCategory.Type.IMAGE -> R.string.tools_no_image_hint
                }
                mediaEmptyView(it) { textView ->
                    textView.setText(emptyTextRes)
                }
            }
        }
    }

    override fun provideDataAdapter(): DataListAdapter<DATA> = MediaListAdapter()

    /**
     * Wrapping order: base adapter, then header, then footer, so the footer adapter is outermost
     * and counts the header rows as part of its delegate.
     */
    override fun provideActualAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = super.provideActualAdapter()
        with(viewConfigure) {
            // The header adapter is kept in a field because the position-mapping methods and the
            // scroller need its offsets.
            if (enableHeader) {
                headerAdapter = MediaHeaderAdapter(adapter)
                adapter = headerAdapter!!
            }

            if (enableFooter) {
                footerAdapter = MediaFooterAdapter(adapter)
                adapter = footerAdapter!!
            }
        }
        return adapter
    }

    /**
     * Inverse of layoutPosition2DataPosition: applies the base mapping first, then adds the header
     * offset.
     */
    override fun dataPosition2LayoutPosition(dataPosition: Int): Int {
        var dataPosition = super.dataPosition2LayoutPosition(dataPosition)
        with(viewConfigure) {
            if (enableHeader) {
                dataPosition = headerAdapter?.positionFromDelegate(dataPosition) ?: dataPosition
            }
        }
        return dataPosition
    }

    /**
     * Removes the header offset first, then applies the base mapping, undoing
     * dataPosition2LayoutPosition step by step in reverse order.
     */
    override fun layoutPosition2DataPosition(layoutPosition: Int): Int {
        var layoutPosition = layoutPosition
        with(viewConfigure) {
            if (enableHeader) {
                layoutPosition = headerAdapter?.positionToDelegate(layoutPosition) ?: layoutPosition
            }
        }
        return super.layoutPosition2DataPosition(layoutPosition)
    }

    /**
     * Subclasses can swap the image-loading pause/resume implementation; the result is cached by
     * imageLoadingSwitcher.
     */
    @CallSuper
    protected open fun provideImageLoadingSwitcher(): ImageLoadingSwitcher {
        return GlideLoadingSwitcher
    }

    /**
     * Returning null disables pausing even when pauseImageLoadingOnScroll is on.
     */
    @CallSuper
    protected open fun providePauseImageLoadScrollListener(): RecyclerView.OnScrollListener? {
        return PauseImageLoadingScrollListener(imageLoadingSwitcher)
    }

    /**
     * Creates and initialises the scroller in one step; it shares imageLoadingSwitcher so image
     * loading can be paused while the user drags it.
     */
    @CallSuper
    protected open fun provideListScrollerView(
        content: ViewGroup,
        recyclerView: RecyclerView
    ): IListScrollerView {
        return ListScrollerView(
            content,
            recyclerView,
            provideListSectionIndexer(recyclerView),
            imageLoadingSwitcher,
            viewConfigure.listScrollerConfigureBuilder
        ).also {
            it.init()
        }
    }

    /**
     * The indexer labels positions with convertPositionToSectionText.
     */
    @CallSuper
    protected open fun provideListSectionIndexer(recyclerView: RecyclerView): IListSectionIndexer {
        return ListSectionIndexer(recyclerView) {
            convertPositionToSectionText(it)
        }
    }

    /**
     * By default the label is the position number, for example position 42 shows "42".
     */
    @CallSuper
    protected open fun convertPositionToSectionText(position: Int): CharSequence {
        return position.toString()
    }

    /**
     * Example: a 1080 px screen at density 3 with 4 columns, 1.5 dp spacing (4.5 px) and no
     * padding gives (1080 - 3 × 4.5 - 0) / 4 = 266.6, truncated to 266.
     */
    @CallSuper
    protected open fun provideItemViewWidth(): Int {
        return with(viewConfigure) {
            val screenWidth = UIUtils.getScreenWidth(context)
            val columnSpacing = UIUtils.dip2Px(context, itemColumnSpacing)
            val padding = UIUtils.dip2Px(context, itemPadding)
            ((screenWidth - (listSpanCount - 1) * columnSpacing - padding * 2) / listSpanCount).toInt()
        }
    }

    /**
     * Used when no createHeaderViewHolder lambda is configured.
     */
    protected open fun createMediaHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return DefaultInvisibleViewHolder(parent)
    }

    protected open fun createMediaFooterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return DefaultInvisibleViewHolder(parent)
    }

    protected abstract fun createMediaViewHolder(
        parent: ViewGroup,
        viewType: Int,
        contentClickListener: (DATA, Int, MaterialSelectedState) -> Unit,
        selectorClickListener: (DATA, Int, MaterialSelectedState) -> Unit
    ): RecyclerView.ViewHolder

    /**
     * A single view type by default; the itemViewType lambda in ViewConfigure takes priority over
     * this.
     */
    protected open fun getMediaItemViewType(position: Int, data: DATA): Int = 0

    /**
     * Without a selector view model the defaults are not selected, index -1, not preselected and
     * multi-select supported.
     */
    protected open fun getViewHolderState(data: DATA, position: Int, isPartLoad: Boolean): BaseMediaViewHolder.State {
        val selectState = selectorViewModel?.getSelectState(data) ?: MaterialSelectedState.NON_SELECTED
        val selectIndex = selectorViewModel?.getSelectIndex(data) ?: -1
        val preselected = selectorViewModel?.getPreselected(data) ?: false
        val supportMultiSelect = selectorViewModel?.getSupportMultiSelect(data) ?: true
        return BaseMediaViewHolder.State.Default(
            selectState = selectState,
            selectIndex = selectIndex,
            isPartLoad = isPartLoad,
            isPreselected = preselected,
            isSupportMultiSelect = supportMultiSelect
        ).let {
            // The selectable flag is filled only when the mask is shown; otherwise the state keeps
            // the default from State.Default.
            if (viewConfigure.showNonSelectableMask) {
                it.copy(selectable = selectorViewModel?.getSelectable(data) ?: true)
            } else {
                it
            }
        }
    }

    /**
     * Height is width × itemViewRatio, for example 266 px at ratio 1.5 gives 399 px. Existing
     * params are changed in place only when either size differs.
     */
    private fun resizeView(view: View) {
        val layoutParams = view.layoutParams
        val height = (itemViewWidth * viewConfigure.itemViewRatio).toInt()
        if (layoutParams != null) {
            if (layoutParams.width != itemViewWidth || layoutParams.height != height) {
                layoutParams.width = itemViewWidth
                layoutParams.height = height
            }
        } else {
            view.layoutParams = ViewGroup.LayoutParams(itemViewWidth, height)
        }
    }

    protected open fun bindMediaFooterViewHolder(holder: RecyclerView.ViewHolder) {
        // for override
    }

    protected open fun bindMediaHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        // for override
    }

    protected abstract fun bindMediaViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        data: DATA,
        state: BaseMediaViewHolder.State
    )

    /**
     * Returns null, so the base class gets no diff callback for this list.
     */
    override fun provideDiffCallback(
        oldList: List<DATA>, newList: List<DATA>
    ): DiffUtil.Callback? {
        return null
    }

    /**
     * Inner adapter that works in data positions; the header and footer wrappers are added around
     * it by provideActualAdapter.
     */
    inner class MediaListAdapter : DataListAdapter<DATA>() {
        override fun getItemViewType(position: Int): Int {
            val data = dataAdapter.getData(position)
            // The configured lambda can return null for some items to fall back to
            // getMediaItemViewType for those items only.
            val customItemViewType = viewConfigure.itemViewType?.invoke(position, data)
            return customItemViewType ?: getMediaItemViewType(position, data)
        }

        /**
         * The non-selectable filter applies only to holders made by createMediaViewHolder; a
         * configured createViewHolder always gets the unfiltered content listener.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val clickListener = viewConfigure.run {
                if (disableClickNonSelectable) {
                    selectableWrappedClickListener
                } else {
                    contentClickListener
                }
            }

            return (viewConfigure.createViewHolder?.invoke(
                parent,
                viewType,
                this@BaseMediaSelectListView.contentClickListener,
                selectorClickListener
            ) ?: createMediaViewHolder(
                parent,
                viewType,
                clickListener,
                selectorClickListener
            )).also {
                // Every media holder gets the fixed cell size, whichever factory created it.
                this@BaseMediaSelectListView.resizeView(it.itemView)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindMediaViewHolder(holder, position, false)
        }

        /**
         * A non-empty payload list marks a partial bind, as sent by onSelectionListChanged, so
         * holders can update only the selection UI.
         */
        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            bindMediaViewHolder(holder, position, payloads.isNotEmpty())
        }

        private fun bindMediaViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            isPartLoad: Boolean
        ) {
            val data = dataAdapter.getData(position)
            val viewHolderState = getViewHolderState(data, position, isPartLoad)
            // The configured bind lambda takes over only when it returns true; false or null falls
            // through to the abstract bind, which gets the same computed state.
            if (viewConfigure.bindViewHolder
                    ?.invoke(holder, position, data, viewHolderState) != true
            ) {
                bindMediaViewHolder(
                    holder, position, data, viewHolderState
                )
            }
        }
    }

    /**
     * showHeaderOnlyWhenNonEmpty is read once when the adapter is built, so changing it later has
     * no effect.
     */
    inner class MediaHeaderAdapter(delegate: RecyclerView.Adapter<RecyclerView.ViewHolder>) :
        HeaderRecyclerViewAdapter(
            delegate,
            viewConfigure.showHeaderOnlyWhenNonEmpty
        ) {

        /**
         * Full-span headers keep their own size; a single-cell header is sized like a media item.
         */
        override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return (viewConfigure.createHeaderViewHolder?.invoke(parent)
                ?: createMediaHeaderViewHolder(parent)).also {
                if (!viewConfigure.headerFullSpan) {
                    this@BaseMediaSelectListView.resizeView(it.itemView)
                }
            }
        }

        /**
         * Returning true from the configured lambda skips bindMediaHeaderViewHolder.
         */
        override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
            if (viewConfigure.bindHeaderViewHolder?.invoke(holder) != true) {
                bindMediaHeaderViewHolder(holder)
            }
        }

        // -2147483646 is the header view type
        override fun isFullSpanForStaggeredGridLayoutManager(position: Int): Boolean {
            return if (getItemViewType(position) == -2147483646) {
                viewConfigure.headerFullSpan
            } else super.isFullSpanForStaggeredGridLayoutManager(position)
        }

        /**
         * A non-full-span header takes one grid cell, like a media item; other positions use the
         * base adapter's span rule.
         */
        override fun getSpanSizeForGridLayoutManager(position: Int, gridLayoutManager: GridLayoutManager): Int {
            return if (getItemViewType(position) == -2147483646) {
                if (viewConfigure.headerFullSpan) gridLayoutManager.spanCount else 1
            } else super.getSpanSizeForGridLayoutManager(position, gridLayoutManager)
        }
    }

    /**
     * Wraps the header-wrapped adapter, so its delegate's positions already include the header
     * row.
     */
    inner class MediaFooterAdapter(delegate: RecyclerView.Adapter<RecyclerView.ViewHolder>) :
        FooterRecyclerViewAdapter(
            delegate,
            viewConfigure.showFooterOnlyWhenNonEmpty
        ) {

        override fun onCreateFooterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return (viewConfigure.createFooterViewHolder?.invoke(parent)
                ?: createMediaFooterViewHolder(parent)).also {
                // Same sizing rule as the header: only single-cell footers are resized to the item
                // cell size.
                if (!viewConfigure.footerFullSpan) {
                    this@BaseMediaSelectListView.resizeView(it.itemView)
                }
            }
        }

        override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder) {
            if (viewConfigure.bindFooterViewHolder?.invoke(holder) != true) {
                bindMediaFooterViewHolder(holder)
            }
        }

        // Int.MIN_VALUE is the footer view type
        override fun isFullSpanForStaggeredGridLayoutManager(position: Int): Boolean {
            return if (getItemViewType(position) == Int.MIN_VALUE) {
                viewConfigure.footerFullSpan
            } else super.isFullSpanForStaggeredGridLayoutManager(position)
        }

        /**
         * Mirrors the header rule: the footer spans all columns when footerFullSpan is set,
         * otherwise one cell.
         */
        override fun getSpanSizeForGridLayoutManager(position: Int, gridLayoutManager: GridLayoutManager): Int {
            return if (getItemViewType(position) == Int.MIN_VALUE) {
                if (viewConfigure.footerFullSpan) gridLayoutManager.spanCount else 1
            } else super.getSpanSizeForGridLayoutManager(position, gridLayoutManager)
        }
    }
}
