/*
 * Maps the selected clip's menu items to editor-core calls or panels. isNeedHandle accepts only
 * the types in handleTypeList, and onHandleClicked switches on the same strings, so a new item
 * must be added to both. Direct edits pass CommitLevel.DONE and commit themselves. Copy, freeze
 * and curve speed pass CommitLevel.NONE and then go through relayMainTrack, which re-lays the main
 * track and commits once. Blend mode, overlay layer and position change the model in their panel
 * callbacks and end with commitDone, while crop hands a CropParam to the editor with DONE.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import android.graphics.PointF
import androidx.collection.arraySetOf
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.components.base.ActivityResultLauncher
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.ChangeCurveSpeedParam
import com.ss.ugc.android.editor.core.api.params.CropParam
import com.ss.ugc.android.editor.core.api.params.StateCode
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getPipTrackList
import com.ss.ugc.android.editor.core.utils.EditorCoreUtil
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.postMainState
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment
import com.ss.ugc.android.editor.main.bottom.panel.mask.VideoMaskFragment
import com.ss.ugc.android.editor.main.bottom.panel.speed.NormalSpeedFragment
import com.ss.ugc.android.editor.main.bottom.panel.volume.VolumeFragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The selected clip's menu: split, delete, copy, rotate, mirror, reverse, freeze and the switch
 * between main track and overlay go straight through the editor core as one undo point each;
 * speed, curve speed, volume, mask, crop, blend mode, overlay layer and position open a panel
 * (speed for a selected sound too, position for a selected sticker or text too); replace and
 * "add overlay" open the picker.
 */
class VideoCutFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {
    /**
     * The item types this handler claims. Every string here needs a branch in onHandleClicked's
     * when, or a click on that item does nothing.
     */
    private val handleTypeList = arraySetOf(
        "type_cut_split",
        "type_cut_delete",
        "type_cut_copy",
        "type_cut_rotate",
        "type_cut_mirror",
        "type_cut_reverse",
        "type_cut_freeze",
        "type_cut_switch_to_pip",
        "type_cut_switch_to_main",
        "type_cut_volume",
        "type_cut_crop",
        "speed",
        "type_video_mask",
        "curve_speed",
        "type_cut_replace",
        "type_cut_blendmode",
        "type_cut_pip_layer",
        "type_coordinate_position",
        "add_pip"
    )

    /**
     * Resolved lazily from the activity on first use, so construction does not need the editor
     * context to exist yet.
     */
    private val editorContext: NLEEditorContext by lazy { ContextProvider.get(activity) }

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = handleTypeList.contains(funcItem.type)

    /**
     * Each branch works on whatever slot the editor context has selected at click time. Panel
     * callbacks run later, so they read the selection again when the user picks an entry.
     */
    override fun onHandleClicked(funcItem: FunctionItem) {
        // Read once per click; the panel lambdas below capture this same editor object.
        val editor = editorContext.editor
        when (funcItem.type) {
            "type_cut_split" -> if (!editor.splitVideo(CommitLevel.DONE)) {
                // splitVideo returns false when it did not split, for instance when the playhead
                // is not at a place it accepts; the toast is the only feedback in that case.
                Toaster.show(R.string.ck_tips_split_position)
            }
            "type_cut_delete" -> {
                editor.deleteVideo(commitLevel = CommitLevel.DONE)
                // Lets the owner react to the selected clip disappearing; the delete has already
                // been committed at this point.
                functionItemDeleted?.invoke(funcItem)
                postMainState(4)
            }
            "type_cut_copy" -> {
                // Uses CommitLevel.NONE so the copy and the re-laying of the main track become a
                // single undo point in relayMainTrack.
                editor.slotCopy(CommitLevel.NONE)
                relayMainTrack()
            }
            "type_cut_rotate" -> editor.rotate(CommitLevel.DONE)
            "type_cut_mirror" -> editor.mirror(CommitLevel.DONE)
            "type_cut_reverse" -> editor.reversePlay(null)
            "type_cut_freeze" -> MainScope().launch {
                // The freeze runs inside a main-thread coroutine. On failure nothing is committed
                // here; on success the new frame clip and the re-lay are committed together.
                if (editor.freezeFrame(FREEZE_TIME, CommitLevel.NONE) != StateCode.SUCCESS) {
                    Toaster.show(R.string.ck_tips_freeze_position)
                } else {
                    relayMainTrack()
                }
            }
            "type_cut_switch_to_pip" -> editor.switchMainTrackSlotToPipTrack(CommitLevel.DONE)
            "type_cut_switch_to_main" -> editor.switchPipTrackSlotToMainTrack(CommitLevel.DONE)
            "type_cut_volume" -> showFragment(VolumeFragment())
            "speed" -> showFragment(NormalSpeedFragment())
            "type_video_mask" -> showFragment(VideoMaskFragment())
            "curve_speed" -> showFragment(
                FunctionPanelFragment.list(activity.getString(funcItem.title), CURVES.map { activity.getString(it.first) }) {
                    // The list index selects both the curve name and its points from CURVES, so
                    // list order and CURVES order must stay the same.
                    editor.changeCurveSpeed(ChangeCurveSpeedParam(activity.getString(CURVES[it].first), CURVES[it].second), CommitLevel.NONE)
                    relayMainTrack()
                }
            )
            "type_cut_replace" -> postMainState(8)
            "add_pip" -> {
                postMainState(6)
                ActivityResultLauncher.startAddMedia(activity, 3002)
            }
            "type_cut_blendmode" -> showFragment(FunctionPanelFragment.resources(activity.getString(funcItem.title), "blend") {
                // dynamicCast yields null for a segment that is not video, so only a video clip
                // gets the blend resource.
                NLESegmentVideo.dynamicCast(editorContext.selectedTrackSlot?.mainSegment)?.blendFile = NLEResourceNode().apply {
                    resourceFile = it.path
                    resourceId = it.resourceId
                    resourceName = it.name
                }
                editorContext.getNLEEditor().commitDone()
            })
            "type_cut_pip_layer" -> showFragment(
                FunctionPanelFragment.list(
                    activity.getString(funcItem.title),
                    listOf(activity.getString(R.string.ck_pip_layer_up), activity.getString(R.string.ck_pip_layer_down))
                ) { movePipLayer(if (it == 0) 1 else -1) }
            )
            "type_coordinate_position" -> showFragment(
                FunctionPanelFragment.list(activity.getString(funcItem.title), POSITIONS.map { activity.getString(it.first) }) {
                    // The selection is read when the entry is picked, not when the panel opens;
                    // without a selected slot the pick is ignored.
                    val slot = editorContext.selectedTrackSlot ?: return@list
                    // Each position is used as given in POSITIONS; for example "top" sets x 0 and
                    // y 0.5.
                    slot.transformX = POSITIONS[it].second.x
                    slot.transformY = POSITIONS[it].second.y
                    editorContext.getNLEEditor().commitDone()
                }
            )
            "type_cut_crop" -> showFragment(
                FunctionPanelFragment.list(
                    activity.getString(funcItem.title),
                    listOf(activity.getString(R.string.ck_crop_free)) + CROP_RATIOS.map { it.first }
                ) {
                    // Index 0 is the "free" entry, which passes ratio 0 and therefore the whole
                    // frame. Index n maps to CROP_RATIOS[n - 1], so 1 gives "1:1".
                    editor.crop(cropOf(if (it == 0) 0f else CROP_RATIOS[it - 1].second), CommitLevel.DONE)
                }
            )
        }
    }

    /**
     * After a main-track clip was added or changed length, the main track's clips follow one another
     * again and the looped music and stickers end with it, as the speed panel lays them; the change
     * and this are one undo point.
     */
    private fun relayMainTrack() {
        // Only a main-track edit needs the clips re-sorted and the looped music and sticker
        // lengths fitted to the new total. Any edit still gets the commit below.
        if (editorContext.selectedTrack?.mainTrack == true) {
            // Sorting by time comes first because the music and sticker fixes read the main
            // track's resulting end.
            editorContext.mainTrack.timeSort()
            EditorCoreUtil.fillLoopBGMTrack(editorContext.getNLEModel())
            EditorCoreUtil.fixStickerTrackDuration(editorContext.getNLEModel())
        }
        // This closes the undo point for the earlier NONE-level change as well as for the fixes
        // above.
        editorContext.getNLEEditor().commitDone()
    }

    /** The selected overlay clip's track changes layers with the overlay track [step] layers above it. */
    private fun movePipLayer(step: Int) {
        // Without a selected slot, nothing changes and nothing is committed.
        val slot = editorContext.selectedTrackSlot ?: return
        val tracks = getPipTrackList(editorContext.getNLEModel())
        // Finds the overlay track that holds the selected clip by matching slot uuid.
        val index = tracks.indexOfFirst { track -> track.slots.any { it.uuid == slot.uuid } }
        if (index == -1) return
        // The neighbour is taken by list position index + step. A move past either end of the list
        // returns without committing.
        val other = tracks.getOrNull(index + step) ?: return
        // Swaps the two tracks' layer values. For example, layers 2 and 3 become 3 and 2, and no
        // other track changes.
        val layer = tracks[index].layer
        tracks[index].layer = other.layer
        other.layer = layer
        editorContext.getNLEEditor().commitDone()
    }

    /** The largest centred part of the frame with [ratio] (width / height; 0: the whole frame). */
    private fun cropOf(ratio: Float): CropParam {
        // The frame ratio comes from the clip's resource. A missing resource or a height of 0
        // counts as square (1).
        val segment = editorContext.selectedTrackSlot?.mainSegment?.resource
        val frame = if (segment != null && segment.height > 0) segment.width.toFloat() / segment.height else 1f
        // A ratio narrower than the frame keeps the full height and uses part of the width. With a
        // 16:9 frame (about 1.778) and ratio 1, w = 1 / 1.778 = 0.5625 and h = 1.
        val w = if (ratio <= 0f || ratio >= frame) 1f else ratio / frame
        val h = if (ratio <= 0f || ratio <= frame) 1f else frame / ratio
        // Centring example: w = 0.5625 gives l = 0.21875 and t = 0, so the corners are (0.21875,
        // 0), (0.78125, 0), (0.21875, 1) and (0.78125, 1), in normalised 0..1 frame coordinates.
        val l = (1f - w) / 2
        val t = (1f - h) / 2
        // Corner order is top-left, top-right, bottom-left, bottom-right.
        return CropParam(PointF(l, t), PointF(l + w, t), PointF(l, t + h), PointF(l + w, t + h))
    }

    companion object {
        /** Length of a freeze frame, in milliseconds. */
        const val FREEZE_TIME = 3000

        /** Speed curves: x the place in the clip (0..1), y the speed there. */
        private val CURVES = listOf(
            R.string.ck_curve_montage to listOf(PointF(0f, 1f), PointF(0.35f, 2f), PointF(0.65f, 0.5f), PointF(1f, 1f)),
            R.string.ck_curve_hero to listOf(PointF(0f, 1f), PointF(0.4f, 0.3f), PointF(0.6f, 0.3f), PointF(1f, 1f)),
            R.string.ck_curve_bullet to listOf(PointF(0f, 2f), PointF(0.5f, 0.2f), PointF(1f, 2f)),
            R.string.ck_curve_flash_in to listOf(PointF(0f, 3f), PointF(0.4f, 1f), PointF(1f, 1f)),
            R.string.ck_curve_flash_out to listOf(PointF(0f, 1f), PointF(0.6f, 1f), PointF(1f, 3f))
        )

        /** Places on the canvas (-1..1 from its centre, y up). */
        private val POSITIONS = listOf(
            R.string.ck_position_center to PointF(0f, 0f),
            R.string.ck_position_top to PointF(0f, 0.5f),
            R.string.ck_position_bottom to PointF(0f, -0.5f),
            R.string.ck_position_left to PointF(-0.5f, 0f),
            R.string.ck_position_right to PointF(0.5f, 0f)
        )

        /**
         * Label shown in the crop list, paired with its width / height ratio used by cropOf.
         */
        private val CROP_RATIOS = listOf(
            "1:1" to 1f, "16:9" to 16f / 9, "9:16" to 9f / 16, "4:3" to 4f / 3, "3:4" to 3f / 4
        )
    }
}
