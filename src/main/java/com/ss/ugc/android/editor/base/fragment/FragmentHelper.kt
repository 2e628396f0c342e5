package com.ss.ugc.android.editor.base.fragment

import androidx.fragment.app.Fragment

/**
 * Fragment transactions of the editor's pages and panels.
 */
class FragmentHelper {

    /** Removes [fragment] from the manager that holds it; a fragment not added is left alone. */
    fun closeFragment(fragment: Fragment) {
        if (!fragment.isAdded) return
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }
}
