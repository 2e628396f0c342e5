/*
 * Declares the click stream of a media list. Each click carries the item, its position, the
 * selection state it had when clicked and the media kind of the list it came from. The event's
 * subclass tells a click on the cell's content from a click on its selector.
 */
package com.bytedance.creativex.mediaimport.view.api

import com.bytedance.creativex.mediaimport.repository.api.LocalMediaCategory
import com.bytedance.creativex.mediaimport.view.internal.MaterialSelectedState
import io.reactivex.Observable

interface IMediaSelectListView<DATA> {
    /** Clicks on an item's content or on its selector, with the data position. */
    sealed class ClickEvent<DATA>(
        val data: DATA,
        val position: Int,
        val state: MaterialSelectedState,
        val category: LocalMediaCategory.Type
    ) {
        class Content<DATA>(data: DATA, position: Int, state: MaterialSelectedState, category: LocalMediaCategory.Type) :
            ClickEvent<DATA>(data, position, state, category)

        class Selector<DATA>(data: DATA, position: Int, state: MaterialSelectedState, category: LocalMediaCategory.Type) :
            ClickEvent<DATA>(data, position, state, category)
    }

    /**
     * Subscribers match on Content or Selector to decide between opening an item and toggling its
     * selection.
     */
    fun observeItemClickEvent(): Observable<ClickEvent<DATA>>
}
