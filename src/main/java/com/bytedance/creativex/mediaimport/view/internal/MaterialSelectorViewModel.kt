/*
 * Keeps one ordered selection shared by all media lists and publishes what changed, per media
 * kind. Lists draw items with getSelectState, getSelectIndex and getSelectable, and call
 * changeSelectState on a selector click. They then observe the LiveData of their own kind to
 * rebind just the changed items. ALL receives every change, and the disabled events fire for every
 * kind after each change, because the selection size decides whether unselected items are still
 * selectable.
 */
package com.bytedance.creativex.mediaimport.view.internal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.creativex.mediaimport.repository.api.LocalMediaCategory

/**
 * Selection shared by the lists: up to [maxSelectCount] items of the kinds [strategy] lets be
 * selected several at a time, one item otherwise. [typeOf] tells an item's kind.
 */
class MaterialSelectorViewModel<DATA>(
    private val maxSelectCount: Int,
    strategy: MultiSelectStrategy,
    private val typeOf: (DATA) -> LocalMediaCategory.Type
) : IMaterialSelectorViewModel<DATA> {
    /**
     * Selection order matters: an item's index here is the number its cell shows.
     */
    private val selected = mutableListOf<DATA>()
    /**
     * One LiveData per media kind is created up front, so getValue finds an entry for every Type.
     */
    private val changedEvents = LocalMediaCategory.Type.values().associateWith { MutableLiveData<List<DATA>>() }
    private val disabledEvents = LocalMediaCategory.Type.values().associateWith { MutableLiveData<Unit>() }

    override val multiSelectStrategyChanged = MutableLiveData<Pair<MultiSelectStrategy?, MultiSelectStrategy?>?>()

    var strategy: MultiSelectStrategy = strategy
        set(value) {
            val last = field
            field = value
            // Emits the pair even when the new strategy equals the last one; like every
            // LiveData.setValue here, it must run on the main thread.
            multiSelectStrategyChanged.value = last to value
        }

    val selectedList: List<DATA> get() = selected.toList()

    override fun selectListChangedEvent(category: LocalMediaCategory.Type): LiveData<List<DATA>> = changedEvents.getValue(category)

    override fun selectDisabledEvent(category: LocalMediaCategory.Type): LiveData<Unit> = disabledEvents.getValue(category)

    override fun getSelectState(data: DATA) =
        if (data in selected) MaterialSelectedState.SELECTED else MaterialSelectedState.NON_SELECTED

    override fun getSelectIndex(data: DATA) = selected.indexOf(data)

    /**
     * A selected item stays selectable so that it can be unselected. Example: with maxSelectCount
     * 9 and 3 items selected, a multi-select image is selectable (3 < 9), while an item whose kind
     * is not in the strategy is not (3 < 1 fails).
     */
    override fun getSelectable(data: DATA) =
        data in selected || selected.size < (if (getSupportMultiSelect(data)) maxSelectCount else 1)

    override fun getPreselected(data: DATA) = false

    /**
     * ALL maps to NON, and contains(NON) is false because its flags are 0, so items typed ALL
     * never multi-select.
     */
    override fun getSupportMultiSelect(data: DATA) = strategy.contains(
        when (typeOf(data)) {
            LocalMediaCategory.Type.VIDEO -> MultiSelectStrategy.VIDEO
            LocalMediaCategory.Type.IMAGE -> MultiSelectStrategy.IMAGE
            LocalMediaCategory.Type.ALL -> MultiSelectStrategy.NON
        }
    )

    /** Unselects a selected item, selects an unselected one while it is selectable; refuses otherwise. */
    override fun changeSelectState(data: DATA, state: MaterialSelectedState) {
        val changed = if (state.isSelected) {
            val index = selected.indexOf(data)
            if (index < 0) return
            // The items after it move up one in the selection order.
            selected.subList(index, selected.size).toList().also { selected.removeAt(index) }
        } else {
            // A repeated select or a select past the limit changes nothing and emits no event.
            if (data in selected || !getSelectable(data)) return
            selected.add(data)
            listOf(data)
        }
        // Example: selection [a IMAGE, b VIDEO, c IMAGE], unselecting a reports [a, c] on IMAGE
        // and [b] on VIDEO, so b and c renumber. Kinds without changed items get no event.
        changed.groupBy(typeOf).forEach { (type, items) -> changedEvents.getValue(type).value = items }
        changedEvents.getValue(LocalMediaCategory.Type.ALL).value = changed
        disabledEvents.values.forEach { it.value = Unit }
    }
}
