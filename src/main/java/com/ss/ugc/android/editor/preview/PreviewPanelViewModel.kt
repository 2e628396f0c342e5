package com.ss.ugc.android.editor.preview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The preview panel's redraw requests: material editors ask, the panel's overlay redraws.
 */
class PreviewPanelViewModel : ViewModel() {
    private val invalidate = MutableLiveData<Long>()

    val invalidateEvent: LiveData<Long> get() = invalidate

    fun notifyInvalidate() {
        invalidate.value = (invalidate.value ?: 0L) + 1
    }
}
