package com.ss.ugc.android.editor.core

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.mediapublic.nlesession.NLEMediaSessionPublic
import com.ss.ugc.android.editor.core.draft.IDraftHelper
import com.ss.ugc.android.editor.core.handler.NLEEditorHandler

/**
 * One editing session: the engine editor and its model, the preview player and session, the
 * selection, the keyframe editor, the draft store and named variables the screens exchange.
 */
interface IEditorContext {
    val activity: FragmentActivity?
    val nleEditor: NLEEditor
    val nleSession: NLEMediaSessionPublic
    val player: NLEPlayer
    val editor: NLEEditorHandler
    val keyframeEditor: KeyframeEditor
    var selectedTrack: NLETrack?
    var selectedTrackSlot: NLETrackSlot?
    var editorClientChannel: IEditorClientChannel?

    fun getMainTrack(): NLETrack

    fun getDraftManager(): IDraftHelper

    fun getString(@StringRes resId: Int): String

    fun setVariableValue(key: String, value: Any?)

    fun getVariableValue(key: String): Any?

    fun variableLiveData(key: String): LiveData<Any?>
}
