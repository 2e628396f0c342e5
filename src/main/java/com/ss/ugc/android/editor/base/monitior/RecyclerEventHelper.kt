/*
 * Keeps one RecyclerView and one callback. Binding a callback starts a pass, and the scroll and
 * layout listeners start further passes. Each pass builds a fresh map from adapter position to
 * attached row view.
 */
package com.ss.ugc.android.editor.base.monitior

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells a callback which rows of a RecyclerView are on screen (adapter position to row view), once
 * when bound and again whenever the list scrolls or lays out.
 */
class RecyclerEventHelper {
    private var recyclerView: RecyclerView? = null
    private var onVisible: ((SparseArray<View>) -> Unit)? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            dispatchVisible()
        }
    }

    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> dispatchVisible() }

    /**
     * Detaches both listeners from the previous list before attaching them to the new one, so a
     * helper moved between lists never reports the old list; null only detaches. No pass runs
     * here, so the first report comes from setOnVisibleCallback or the next scroll or layout.
     */
    fun setRecyclerView(view: RecyclerView?) {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView?.removeOnLayoutChangeListener(layoutListener)
        recyclerView = view
        view?.addOnScrollListener(scrollListener)
        view?.addOnLayoutChangeListener(layoutListener)
    }

    fun setOnVisibleCallback(callback: ((SparseArray<View>) -> Unit)?) {
        onVisible = callback
        dispatchVisible()
    }

    private fun dispatchVisible() {
        val view = recyclerView ?: return
        val callback = onVisible ?: return
        // Rows whose position is NO_POSITION are skipped. The callback gets no call when nothing
        // is bound or no row has a position.
        val visible = SparseArray<View>()
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            val position = view.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION) visible.put(position, child)
        }
        if (visible.size() > 0) callback(visible)
    }
}
