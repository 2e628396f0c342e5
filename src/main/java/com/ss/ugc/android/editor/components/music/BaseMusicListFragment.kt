/*
 * Base for a music page that holds a list and a retry view; showRetry and showContent switch
 * between the two. Subclasses supply the adapter and loadData. The retry view calls
 * loadData(true), and subclasses set isLoading around their requests.
 */
package com.ss.ugc.android.editor.components.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.ugc.android.editor.components.R

/**
 * A page of music: the list, and the retry state a failed load shows (a tap loads again).
 */
abstract class BaseMusicListFragment : Fragment() {

    var recyclerView: RecyclerView? = null
        private set
    private var retryView: View? = null

    /** Whether a page is being loaded, so scrolling doesn't ask for it twice. */
    var isLoading = false
        protected set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.music_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<RecyclerView>(R.id.music_list).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter comes from the subclass and may be null.
            adapter = provideMusicListAdapter()
        }
        retryView = view.findViewById<View>(R.id.music_retry).apply {
            setOnClickListener { loadData(true) }
        }
    }

    override fun onDestroyView() {
        // Stops the preview before the view goes, so music doesn't keep playing on a closed page.
        provideMusicListAdapter()?.stopPreview()
        // The views are dropped because the fragment can outlive its view; later calls on them
        // become no-ops through the null-safe access.
        recyclerView = null
        retryView = null
        super.onDestroyView()
    }

    abstract fun provideMusicListAdapter(): BaseMusicListAdapter?

    abstract fun loadData(isRetry: Boolean)

    protected fun showRetry() {
        retryView?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    protected fun showContent() {
        retryView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }
}
