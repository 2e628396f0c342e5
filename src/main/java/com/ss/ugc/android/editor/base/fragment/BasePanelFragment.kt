/*
 * Inflates the shared panel frame, then the subclass's layout into its panel_content view, so each
 * panel gets the same title line.
 */
package com.ss.ugc.android.editor.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.ugc.android.editor.base.R

/**
 * A bottom panel: a title line with the panel's name above the content layout that
 * [getContentViewLayoutId] names.
 */
abstract class BasePanelFragment : BaseFragment() {

    abstract fun getContentViewLayoutId(): Int

    override fun getContentView(): Int = R.layout.btm_panel_base

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        // With attachToRoot true, the content is added to panel_content at once.
        inflater.inflate(getContentViewLayoutId(), root.findViewById(R.id.panel_content), true)
        return root
    }

    fun setPanelName(name: String) {
        // Does nothing while the fragment has no view.
        view?.findViewById<TextView>(R.id.tv_panel_name)?.text = name
    }

    /**
     * requireView throws IllegalStateException while the fragment has no view.
     */
    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)
}
