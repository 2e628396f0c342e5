/*
 * The companion's viewModelProvider ties this factory to the activity's own ViewModelStore.
 */
package com.ss.ugc.android.editor.core.vm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the activity's view models: with the activity when the class takes one, else plainly.
 */
class EditViewModelFactory(private val activity: FragmentActivity) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A public constructor qualifies when its single parameter accepts the activity's runtime
        // class, so one typed FragmentActivity or a supertype matches.
        val withActivity = modelClass.constructors.firstOrNull {
            it.parameterTypes.size == 1 && it.parameterTypes[0].isAssignableFrom(activity.javaClass)
        }
        // Without such a constructor the class needs a no-argument one; reflection errors reach
        // the ViewModelProvider caller.
        return modelClass.cast(withActivity?.newInstance(activity) ?: modelClass.getDeclaredConstructor().newInstance())!!
    }

    companion object {
        @JvmStatic
        fun viewModelProvider(activity: FragmentActivity): ViewModelProvider =
            ViewModelProvider(activity, EditViewModelFactory(activity))
    }
}
