/*
 * Handles five sticker entries against the selected slot. Add and animation go through resource
 * panels whose pick callbacks build the segment and call commitDone. Copy and delete act at once,
 * and split is passed to NLESupportUtils at the DONE level. The close callback set from outside
 * goes only to the add panel, and the editor context is resolved lazily and shared by all
 * branches.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import androidx.collection.arraySetOf
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentImageSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentSticker
import com.bytedance.ies.nle.editor_jni.NLEStyStickerAnim
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.NLESupportUtils
import com.ss.ugc.android.editor.core.addSlotOnFreeTrack
import com.ss.ugc.android.editor.core.copySlotAfterItself
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getStickerTrackList
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Picture stickers: a pick from the sticker resources adds one from the playhead; split, copy and
 * delete act on the selected sticker, and its animation is a pick from the sticker animations.
 * Each is one undo point.
 */
class StickerFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {
    /**
     * Entry types accepted; each maps to one branch.
     */
    private val handleTypeList = arraySetOf("image_sticker", "sticker_split", "sticker_copy", "sticker_anim", "sticker_delete")

    private val editorContext: NLEEditorContext by lazy { ContextProvider.get(activity) }

    /**
     * Null until setOnCloseCallback runs; while it is null, the add panel is given null and
     * nothing is told when it closes.
     */
    private var onClose: (() -> Unit)? = null

    /** Told when the sticker panel closes. */
    fun setOnCloseCallback(callback: () -> Unit) {
        // Read when the add panel is built, so a callback set while a panel is already open does
        // not reach that panel.
        onClose = callback
    }

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = handleTypeList.contains(funcItem.type)

    override fun onHandleClicked(funcItem: FunctionItem) {
        // Captured at click time, so the animation pick acts on this slot even if the selection
        // changes while the panel is open.
        val slot = editorContext.selectedTrackSlot
        when (funcItem.type) {
            "image_sticker" -> showFragment(
                FunctionPanelFragment.resources(activity.getString(funcItem.title), "sticker") { addSticker(it) }
                    .apply { onClosed = onClose }
            )
            "sticker_split" -> NLESupportUtils.spiltSlot(editorContext, CommitLevel.DONE)
            "sticker_copy" -> {
                slot ?: return
                copySlotAfterItself(editorContext.getNLEModel(), slot)
                editorContext.getNLEEditor().commitDone()
            }
            "sticker_anim" -> showFragment(
                FunctionPanelFragment.resources(activity.getString(funcItem.title), "sticker_animation") { item ->
                    NLESegmentSticker.dynamicCast(slot?.mainSegment)?.animation = NLEStyStickerAnim().apply {
                        // The whole animation object is replaced and only its in animation is set,
                        // so a previous pick's animation is dropped. If the slot is not a sticker
                        // segment, nothing is set, but the commit still runs.
                        inAnim = NLEResourceNode().apply {
                            resourceFile = item.path
                            resourceId = item.resourceId
                            resourceName = item.name
                        }
                        // 500_000 microseconds, half a second from the sticker's start.
                        inDuration = ANIMATION_DURATION
                    }
                    editorContext.getNLEEditor().commitDone()
                }
            )
            "sticker_delete" -> {
                // With nothing selected, there is no removal, no commit and no deleted callback.
                slot ?: return
                // Removed from whichever track holds it; functionItemDeleted then lets the host
                // react to the removal.
                editorContext.getNLEModel().getTrackBySlot(slot)?.removeSlot(slot)
                editorContext.getNLEEditor().commitDone()
                functionItemDeleted?.invoke(funcItem)
            }
        }
    }

    /** A sticker of [DEFAULT_DURATION] from the playhead, on the first sticker track with room. */
    private fun addSticker(item: ResourceItem) {
        val model = editorContext.getNLEModel()
        val sticker = NLESegmentImageSticker().apply {
            imageFile = NLEResourceNode().apply {
                resourceFile = item.path
                resourceId = item.resourceId
                resourceName = item.name
            }
        }
        // Starts at the player position times 1000, taking milliseconds to microseconds, and lasts
        // 3_000_000. A 4 s position gives a span from 4_000_000 to 7_000_000.
        addSlotOnFreeTrack(
            model, getStickerTrackList(model), NLETrackType.STICKER, "sticker",
            sticker, editorContext.player.curPosition() * 1000, DEFAULT_DURATION
        )
        // Committed inside the pick path, so each pick is its own undo point.
        editorContext.getNLEEditor().commitDone()
    }

    companion object {
        /** Length of a sticker added from the playhead, in microseconds. */
        const val DEFAULT_DURATION = 3_000_000L

        /** Length of a sticker's animation, in microseconds. */
        const val ANIMATION_DURATION = 500_000L
    }
}
