/*
 * Holds LiveData channels that the preview controls post to and the editor screen observes: text
 * and sticker operations, a slot to copy, a request to open the text panel and the text template
 * tab to show.
 */
package com.ss.ugc.android.editor.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.event.InfoStickerOperationEvent
import com.ss.ugc.android.editor.base.event.TextOperationEvent
import com.ss.ugc.android.editor.base.event.TextTemplatePanelTabEvent
import com.ss.ugc.android.editor.core.event.ShowTextPanelEvent

/**
 * What the sticker and text controls on the preview ask the screen for.
 */
class StickerUIViewModel : ViewModel() {
    val textOperation = MutableLiveData<TextOperationEvent>()
    val infoStickerOperation = MutableLiveData<InfoStickerOperationEvent>()
    /**
     * Carries the slot itself, not an event wrapper.
     */
    val copyStickerOperation = MutableLiveData<NLETrackSlot>()
    val showTextPanelEvent = MutableLiveData<ShowTextPanelEvent>()
    val textTemplatePanelTab = MutableLiveData<TextTemplatePanelTabEvent>()
}
