/*
 * Scroll listener that asks the fragment for its next page near the end of the list. It loads only
 * when the adapter reports more rows and no load is running.
 */
package com.ss.ugc.android.editor.components.music.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.ugc.android.editor.components.music.BaseMusicListFragment

/**
 * Loads the next page of [fragment]'s list when its last rows come into view and more follow.
 */
internal class MusicScrollListener(private val fragment: BaseMusicListFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val adapter = fragment.provideMusicListAdapter() ?: return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // With 40 rows and PRELOAD_ROWS 3, loading starts once the last visible position reaches
        // 37; isLoading keeps repeated scroll events from asking again.
        if (adapter.hasMore && !fragment.isLoading &&
            layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - PRELOAD_ROWS
        ) {
            fragment.loadData(false)
        }
    }

    companion object {
        private const val PRELOAD_ROWS = 3
    }
}
