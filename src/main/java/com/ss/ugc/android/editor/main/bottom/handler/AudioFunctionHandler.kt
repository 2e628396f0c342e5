/*
 * Routes the editor's audio-related bottom-bar items to an action: opening a panel fragment,
 * editing the selected audio slot through AudioViewModel, or launching a picker activity.
 * isNeedHandle filters items by type string, and onHandleClicked dispatches on those same strings.
 * Before either picker flow starts, the handler registers itself as an activity result listener.
 * handleActivityResult then receives the picked music (request 3003) or the extracted audio path
 * (request 3012) and puts it on the timeline. Both editorContext and audioModel are resolved
 * lazily from the activity.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import android.content.Intent
import androidx.collection.arraySetOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.ugc.android.editor.base.data.MusicItem
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.listener.IActivityBehaviorRegistry
import com.ss.ugc.android.editor.base.listener.IActivityResultListener
import com.ss.ugc.android.editor.base.monitior.ReportUtils
import com.ss.ugc.android.editor.components.base.ActivityResultLauncher
import com.ss.ugc.android.editor.components.base.CKServiceProvider
import com.ss.ugc.android.editor.components.base.api.IAudioEffectService
import com.ss.ugc.android.editor.components.base.api.ISoundRecordService
import com.ss.ugc.android.editor.components.base.model.MusicType
import com.ss.ugc.android.editor.components.base.model.SelectedMusicInfo
import com.ss.ugc.android.editor.components.music.fragment.DefaultMusicFragment
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.AudioParam
import com.ss.ugc.android.editor.core.getCurrentPosition
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.handler.IAudioNLEHandler
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.audio.AudioBeatsFragmentPanel
import com.ss.ugc.android.editor.main.bottom.panel.audio.AudioInOutFragment
import com.ss.ugc.android.editor.main.bottom.panel.audio.AudioViewModel
import com.ss.ugc.android.editor.main.bottom.panel.audiofilter.AudioFilterFragment
import com.ss.ugc.android.editor.main.bottom.panel.soundeffect.AudioEffectFragment
import com.ss.ugc.android.editor.main.bottom.panel.volume.VolumeFragment

/**
 * Acts as both the click handler for audio function items and the receiver of activity results for
 * the pickers it launches, so one instance serves both halves of each picker flow.
 */
class AudioFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId), IActivityResultListener {
    /**
     * Type strings this handler claims; isNeedHandle matches them exactly and case-sensitively.
     */
    private val handleTypeList = arraySetOf(
        "audio",
        "add_audio",
        "audio_volume",
        "audio_delete",
        "audio_in_out",
        "audio_copy",
        "audio_split",
        "add_audio_effect",
        "type_audio_record",
        "type_cut_change_voice",
        "type_recording_change_voice",
        "add_extract_audio",
        "type_audio_beats"
    )

    /**
     * Lazy, so the activity-scoped NLEEditorContext is not looked up while the handler is being
     * constructed.
     */
    private val editorContext: NLEEditorContext by lazy {
        ViewModelProvider(activity).get(NLEEditorContext::class.java)
    }

    private val audioModel: AudioViewModel by lazy {
        AudioViewModel.get(activity)
    }

    /**
     * Returns true only when the item's type is one of the strings in handleTypeList.
     */
    override fun isNeedHandle(funcItem: FunctionItem): Boolean {
        return handleTypeList.contains(funcItem.type)
    }

    /**
     * A type with no matching branch falls through and does nothing.
     */
    override fun onHandleClicked(funcItem: FunctionItem) {
        when (funcItem.type) {
            "add_audio" -> {
                (activity as? IActivityBehaviorRegistry)?.registerActivityResultListener(this)
                // Playback is paused before the music page opens.
                editorContext.player.pause()
                // An online music service is preferred when one is provided; otherwise the
                // built-in DefaultMusicFragment is shown.
                val onlineMusicService = CKServiceProvider.getOnlineMusicService()
                if (onlineMusicService != null) {
                    showFragment(onlineMusicService.showMusicPageFragment())
                } else {
                    val fragment = DefaultMusicFragment()
                    showFragment(fragment)
                }
            }

            "add_extract_audio" -> {
                (activity as? IActivityBehaviorRegistry)?.registerActivityResultListener(this)
                // The request code 3012 must equal the branch in handleActivityResult that reads
                // the extracted audio path.
                ActivityResultLauncher.startSelectVideoForExtractAudio(
                    activity,
                    3012
                )
                // click this button then report
                ReportUtils.doReport("edit_tools_click", mapOf("level_1_tools" to "audio", "level_2_tools" to "extract_audio"))
            }

            "audio_volume" -> {
                showFragment(VolumeFragment())
            }

            "audio_in_out" -> {
                showFragment(AudioInOutFragment())
            }

            "audio_delete" -> {
                // dealWithTextSlot reads the selected slot's uuid, so it has to run before
                // deleteAudio removes that slot.
                dealWithTextSlot()
                // If the delete fails, a toast is shown, but functionItemDeleted is still invoked
                // below either way.
                val isDeleteSuccess = AudioViewModel.get(activity).deleteAudio(commitLevel = CommitLevel.DONE)
                if (!isDeleteSuccess) {
                    Toaster.show("删除音轨失败")
                }
                functionItemDeleted?.invoke(funcItem)
            }

            "audio_split" -> {
                // Splitting and copying act on whatever slot AudioViewModel considers selected.
                audioModel.splitSlot()
            }

            "audio_copy" -> {
                audioModel.copySlot()
            }

            "add_audio_effect" -> {
                // A service-supplied effect page wins; when the service or its fragment is absent,
                // the local AudioEffectFragment is used.
                val audioEffectService = ServiceManager.getService(IAudioEffectService::class.java)
                var fragment: Fragment? = audioEffectService?.getAudioEffectFragment()
                if (fragment == null) {
                    fragment = AudioEffectFragment()
                }
                if (fragment !is AudioEffectFragment) {
                    // 不是我们自己的效果页面，先暂停播放
                    editorContext.player.pause()
                }
                showFragment(fragment)
            }

            "type_audio_record" -> {
                // If no record service exists or it returns no fragment, nothing is shown, but the
                // click is still reported.
                ServiceManager.getService(ISoundRecordService::class.java)
                    ?.showAudioRecordFragment()
                    ?.let { showFragment(it) }

                ReportUtils.doReport(
                    "edit_tools_click", mapOf(
                        "level_1_tools" to "audio", "level_2_tools" to "recording"
                    )
                )
            }

            "type_cut_change_voice" -> {
                // 倒放的片段不支持变声
                val isUseReverse =
                    NLESegmentVideo.dynamicCast(
                        (editorContext.selectedTrackSlot ?: return).mainSegment
                    ).rewind

                // A reversed video segment gets a toast and no panel. When no slot is selected,
                // the earlier `?: return` exits silently without reporting.
                if (isUseReverse) {
                    val message =
                        activity.getString(R.string.ck_editor_audioEffect_reverse_unavailable)

                    Toaster.show(message)

                    return
                }
                // The "edit" argument tells the voice-change panel it was opened from the video
                // edit tools; "audio" below marks the recording path.
                showFragment(AudioFilterFragment.newInstance("edit"))
                ReportUtils.doReport("edit_tools_click", mapOf("level_1_tools" to "edit", "level_2_tools" to "change_voice"))
            }

            "type_recording_change_voice" -> {
                showFragment(AudioFilterFragment.newInstance("audio"))
                ReportUtils.doReport("edit_tools_click", mapOf("level_1_tools" to "audio", "level_2_tools" to "change_voice"))
            }

            "type_audio_beats" -> {
                showFragment(AudioBeatsFragmentPanel())
            }
        }
    }

    /**
     * Returns true for both known request codes even when data is null or the extra is missing, so
     * the result counts as consumed. Other codes return false.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            3003 -> {
                // A missing MusicItem extra adds nothing.
                data?.getParcelableExtra<MusicItem>("extra_key_audio_select")
                    ?.also {
                        val info =
                            SelectedMusicInfo(it.title, it.uri, null)
                        // The new track starts at the current playhead position.
                        val audioParam = AudioParam(
                            title = info.title,
                            path = info.path,
                            startTime = editorContext.getCurrentPosition() * 1000, //转化成微秒
                            isEffect = info.type == MusicType.EFFECT
                        )
                        (editorContext.editor as IAudioNLEHandler).addAudioTrack(audioParam)
                    }
                return true
            }

            3012 -> {
                // An empty path is turned into null so that no track is posted for it.
                data?.getStringExtra("editor_album_extract_audio")?.run {
                    if (isNotEmpty()) this else null
                }?.also {
                    // The extracted audio is handed to whoever observes "key_add_audio" rather
                    // than added directly. Its title is the localized extract title followed by a
                    // running number, for example suffix 3 when two extracted slots already exist.
                    LiveDataBus.getInstance()
                        .with("key_add_audio", SelectedMusicInfo::class.java)
                        .postValue(
                            SelectedMusicInfo(
                                activity.getString(R.string.ck_editor_audio_extract_music_title) + getExtractMusicIndex(),
                                it
                            )
                        )
                }
                return true
            }

            else -> {
                return false
            }
        }
    }

    /**
     * 删除音频轨道时，如果字幕引用了选中的音频slot，要移除该引用。
     */
    private fun dealWithTextSlot() {
        // With no selected slot there is no id to remove, so no sticker is touched.
        val removeId = editorContext.selectedTrackSlot?.uuid ?: return
        editorContext.getNLEModel().tracks.forEach { track ->
            if (track.trackType == NLETrackType.STICKER) {
                val trackSlotList = track.slots
                trackSlotList.forEach {
                    // Only text stickers carry voice references; other sticker segments cast to
                    // null and are skipped.
                    val textSegment = NLESegmentTextSticker.dynamicCast(it.mainSegment)
                    if (textSegment != null) {

                        // The extra holds comma-joined slot ids. For example, "a,b,c" with
                        // removeId "b" is rewritten as "a,c". Removing the last id stores an empty
                        // string.
                        val ids = it.getExtra("textDidSelectVoiceKey") ?: ""
                        if (ids.isNotEmpty()) {
                            val idList = ids.split(",").toMutableList()
                            if (idList.contains(removeId)) {
                                // remove drops only the first occurrence, so a duplicated id would
                                // leave one copy behind.
                                idList.remove(removeId)
                                it.setExtra("textDidSelectVoiceKey", idList.joinToString(","))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts audio slots whose "music_name" extra contains the localized extract title. The next
     * number is that count plus one.
     */
    private fun getExtractMusicIndex(): Int {
        val index = ArrayList<NLETrackSlot>()
        editorContext.getNLEModel().tracks.forEach { track ->
            if (track.trackType == NLETrackType.AUDIO) {
                track.slots.forEach {
                    if (it.getExtra("music_name").contains(activity.getString(R.string.ck_editor_audio_extract_music_title))) {
                        index.add(it)
                    }
                }
            }
        }
        // With no matching slots this returns 1, so the first extracted track gets suffix 1.
        return index.size + 1
    }

}
