package com.bytedance.creativex.mediaimport.view.internal

import io.reactivex.Observable

/** A fast-scroll bar beside the list. */
interface IListScrollerView {
    /** Where the user dragged the bar to, from 0 (top) to 1 (bottom). */
    fun observeScrollProportion(): Observable<Float>
}

/** The text shown on the scroller for the list's first visible item. */
interface IListSectionIndexer {
    fun getSectionText(): CharSequence
}
