/*
 * Inflates the layout id from getContentView against the container without attaching it, so the
 * fragment manager adds the returned view.
 */
package com.ss.ugc.android.editor.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment whose view is the layout [getContentView] names.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getContentView(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getContentView(), container, false)
}
