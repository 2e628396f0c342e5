package com.ss.ugc.android.editor.main.bottom.handler

import androidx.collection.arraySetOf
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextTemplate
import com.bytedance.ies.nle.editor_jni.NLEStyText
import com.bytedance.ies.nle.editor_jni.NLETextTemplateClip
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.google.gson.Gson
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.base.viewmodel.PreviewStickerViewModel
import com.ss.ugc.android.editor.base.viewmodel.StickerViewModel
import com.ss.ugc.android.editor.base.viewmodel.TextTemplate
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.NLESupportUtils
import com.ss.ugc.android.editor.core.addSlotOnFreeTrack
import com.ss.ugc.android.editor.core.copySlotAfterItself
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.event.SelectSlotEvent
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getStickerTrackList
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.core.settings.KVSettingsManager
import com.ss.ugc.android.editor.core.settings.SettingsKey
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment
import com.ss.ugc.android.editor.main.bottom.panel.text.TextPanelFragment
import java.io.File

/**
 * Texts and text templates: a typed text (not a blank one) or a pick from the text templates is
 * added from the playhead in the font the settings name; the selected one's texts are edited (a
 * template's one line per text), copied, split and deleted. Each is one undo point.
 */
class TextFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {
    private val handleTypeList = arraySetOf(
        "add_text_sticker", "text_template", "text_sticker_editor", "text_template_edit", "text_sticker_copy",
        "text_template_split", "text_sticker_delete", "text_template_delete"
    )

    private val editorContext: NLEEditorContext by lazy { ContextProvider.get(activity) }

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = handleTypeList.contains(funcItem.type)

    override fun onHandleClicked(funcItem: FunctionItem) {
        val slot = editorContext.selectedTrackSlot
        val title = activity.getString(funcItem.title)
        when (funcItem.type) {
            // A double click on a text on the preview selects it and asks to add one: it is edited.
            "add_text_sticker", "text_sticker_editor" -> {
                val selected = NLESegmentTextSticker.dynamicCast(slot?.mainSegment)
                if (selected != null) showFragment(TextPanelFragment.newInstance(title, selected.content) {
                    if (it.isNotBlank()) {
                        selected.content = it
                        editorContext.getNLEEditor().commitDone()
                    }
                }) else if (funcItem.type == "add_text_sticker") showFragment(TextPanelFragment.newInstance(title, "") { text ->
                    if (text.isNotBlank()) addSlot(NLESegmentTextSticker().apply {
                        content = text
                        style = NLEStyText().apply { font = NLEResourceNode().apply { resourceFile = fontPath() } }
                    })
                })
            }
            // With a template selected (its replace entry) the pick takes its place, else it is added.
            "text_template" -> if (!editTappedLine(slot)) showFragment(FunctionPanelFragment.resources(title, "text_template") { item ->
                val template = template(item)
                val selected = slot?.takeIf { NLESegmentTextTemplate.dynamicCast(it.mainSegment) != null }
                if (selected == null) addSlot(template) else {
                    selected.mainSegment = template
                    editorContext.getNLEEditor().commitDone()
                }
            })
            "text_template_edit" -> {
                val clips = NLESegmentTextTemplate.dynamicCast(slot?.mainSegment)?.textClips ?: return
                showFragment(TextPanelFragment.newInstance(title, clips.joinToString("\n") { it.content }) { text ->
                    val lines = text.lines()
                    clips.forEachIndexed { i, clip -> clip.content = lines.getOrElse(i) { "" } }
                    editorContext.getNLEEditor().commitDone()
                })
            }
            "text_template_split" -> NLESupportUtils.spiltSlot(editorContext, CommitLevel.DONE)
            "text_sticker_copy" -> {
                slot ?: return
                copySlotAfterItself(editorContext.getNLEModel(), slot)
                editorContext.getNLEEditor().commitDone()
            }
            "text_sticker_delete", "text_template_delete" -> {
                if (StickerViewModel.get(activity).removeSticker()) functionItemDeleted?.invoke(funcItem)
            }
        }
    }

    /**
     * A double tap on a line of the selected template on the preview asks for tab 1 at that line:
     * that line alone is edited. The ask is used up either way.
     */
    private fun editTappedLine(slot: NLETrackSlot?): Boolean {
        val tab = PreviewStickerViewModel.get(activity).stickerUIViewModel.textTemplatePanelTab
        val line = tab.value?.takeIf { it.tab == 1 }
            ?.let { NLESegmentTextTemplate.dynamicCast(slot?.mainSegment)?.textClips?.getOrNull(it.index) }
        tab.value = null
        line ?: return false
        showFragment(TextPanelFragment.newInstance(activity.getString(R.string.ck_edit), line.content) {
            if (it.isNotBlank()) {
                line.content = it
                editorContext.getNLEEditor().commitDone()
            }
        })
        return true
    }

    private fun fontPath(): String = KVSettingsManager.get(SettingsKey.TEXT_FONT_PATH, "")

    /** The template of [item]: its file, the font, and one text per entry of its text list. */
    private fun template(item: ResourceItem) = NLESegmentTextTemplate().apply {
        effectSDKFile = NLEResourceNode().apply {
            resourceFile = item.path
            resourceId = item.resourceId
            resourceName = item.name
        }
        fonts.add(NLEResourceNode().apply { resourceFile = fontPath() })
        Gson().fromJson(File(item.path).readText(), TextTemplate::class.java).text_list.forEach {
            textClips.add(NLETextTemplateClip().apply {
                index = it.index
                content = it.value
            })
        }
    }

    /** A slot of [segment] and [DEFAULT_DURATION] from the playhead, on the first sticker track with room; it is selected. */
    private fun addSlot(segment: NLESegmentSticker) {
        val model = editorContext.getNLEModel()
        val slot = addSlotOnFreeTrack(
            model, getStickerTrackList(model), NLETrackType.STICKER, "sticker",
            segment, editorContext.player.curPosition() * 1000, DEFAULT_DURATION
        )
        editorContext.getNLEEditor().commitDone()
        editorContext.setVariable("select_slot_event", SelectSlotEvent(slot))
    }

    companion object {
        /** Length of a text added from the playhead, in microseconds. */
        const val DEFAULT_DURATION = 3_000_000L
    }
}
