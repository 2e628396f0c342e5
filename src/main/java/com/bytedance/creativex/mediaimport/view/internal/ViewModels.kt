package com.bytedance.creativex.mediaimport.view.internal

import androidx.lifecycle.LiveData
import com.bytedance.creativex.mediaimport.repository.api.LocalMediaCategory

/** The data of one list. */
interface IMediaSelectListViewModel<DATA> {
    /** The list's data; a new value replaces the list. */
    val dataList: LiveData<List<DATA>>

    fun loadData()

    /** Position of [data] in [dataList], or -1. */
    fun getDataPosition(data: DATA): Int
}

/** The pager holding the lists: its selected page and that page's index. */
interface IMediaSelectPagerViewModel<CATEGORY> {
    val selectedPage: LiveData<Pair<CATEGORY, Int>>
}

/** The selection shared by the lists. */
interface IMaterialSelectorViewModel<DATA> {
    /** Last and new strategy, each time the strategy changes. */
    val multiSelectStrategyChanged: LiveData<Pair<MultiSelectStrategy?, MultiSelectStrategy?>?>

    /** Items of [category] whose selection changed. */
    fun selectListChangedEvent(category: LocalMediaCategory.Type): LiveData<List<DATA>>

    /** Fires when items of [category] became selectable or not. */
    fun selectDisabledEvent(category: LocalMediaCategory.Type): LiveData<Unit>

    fun getSelectState(data: DATA): MaterialSelectedState

    /** Index in the selection, or -1. */
    fun getSelectIndex(data: DATA): Int

    fun getSelectable(data: DATA): Boolean

    fun getPreselected(data: DATA): Boolean

    fun getSupportMultiSelect(data: DATA): Boolean

    /** The selector of an item in [state] was clicked. */
    fun changeSelectState(data: DATA, state: MaterialSelectedState)
}

enum class MaterialSelectedState(val isSelected: Boolean) {
    NON_SELECTED(false),
    SELECTED(true)
}

/** The media kinds that may be selected several at a time, as flags. */
class MultiSelectStrategy private constructor(private val flags: Int) {
    fun contains(other: MultiSelectStrategy): Boolean = other.flags != 0 && flags and other.flags == other.flags

    /** The kinds whose multi-selection differs between this and [other]. */
    fun findChange(other: MultiSelectStrategy): MultiSelectStrategy = of(flags xor other.flags)

    companion object {
        @JvmField val NON = MultiSelectStrategy(0)
        @JvmField val IMAGE = MultiSelectStrategy(1)
        @JvmField val VIDEO = MultiSelectStrategy(2)
        private val ALL = MultiSelectStrategy(3)

        private fun of(flags: Int) = listOf(NON, IMAGE, VIDEO, ALL)[flags]
    }
}
