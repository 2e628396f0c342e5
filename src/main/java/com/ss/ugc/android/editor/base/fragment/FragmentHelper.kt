package com.ss.ugc.android.editor.base.fragment

import androidx.fragment.app.Fragment

/**
 * Closes a fragment: removes it from the manager that holds it.
 */
class FragmentHelper {
    fun closeFragment(fragment: Fragment) {
        if (!fragment.isAdded) return
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }
}
