package com.ss.ugc.android.editor.main.bottom.handler

import android.graphics.PointF
import androidx.collection.arraySetOf
import androidx.fragment.app.FragmentActivity
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.CropParam
import com.ss.ugc.android.editor.core.api.params.StateCode
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment
import com.ss.ugc.android.editor.main.bottom.panel.mask.VideoMaskFragment
import com.ss.ugc.android.editor.main.bottom.panel.speed.NormalSpeedFragment
import com.ss.ugc.android.editor.main.bottom.panel.volume.VolumeFragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The selected clip's menu: split, delete, copy, rotate, mirror, reverse, freeze and the switch
 * between main track and overlay go straight through the editor core as one undo point each;
 * speed, volume, mask and crop open a panel (speed for a selected sound too).
 */
class VideoCutFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {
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
        "type_video_mask"
    )

    private val editorContext: NLEEditorContext by lazy { ContextProvider.get(activity) }

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = handleTypeList.contains(funcItem.type)

    override fun onHandleClicked(funcItem: FunctionItem) {
        val editor = editorContext.editor
        when (funcItem.type) {
            "type_cut_split" -> if (!editor.splitVideo(CommitLevel.DONE)) {
                Toaster.show(R.string.ck_tips_split_position)
            }
            "type_cut_delete" -> {
                editor.deleteVideo(commitLevel = CommitLevel.DONE)
                functionItemDeleted?.invoke(funcItem)
            }
            "type_cut_copy" -> editor.slotCopy(CommitLevel.DONE)
            "type_cut_rotate" -> editor.rotate(CommitLevel.DONE)
            "type_cut_mirror" -> editor.mirror(CommitLevel.DONE)
            "type_cut_reverse" -> editor.reversePlay(null)
            "type_cut_freeze" -> MainScope().launch {
                if (editor.freezeFrame(FREEZE_TIME, CommitLevel.DONE) != StateCode.SUCCESS) {
                    Toaster.show(R.string.ck_tips_freeze_position)
                }
            }
            "type_cut_switch_to_pip" -> editor.switchMainTrackSlotToPipTrack(CommitLevel.DONE)
            "type_cut_switch_to_main" -> editor.switchPipTrackSlotToMainTrack(CommitLevel.DONE)
            "type_cut_volume" -> showFragment(VolumeFragment())
            "speed" -> showFragment(NormalSpeedFragment())
            "type_video_mask" -> showFragment(VideoMaskFragment())
            "type_cut_crop" -> showFragment(
                FunctionPanelFragment.list(
                    activity.getString(funcItem.title),
                    listOf(activity.getString(R.string.ck_crop_free)) + CROP_RATIOS.map { it.first }
                ) {
                    editor.crop(cropOf(if (it == 0) 0f else CROP_RATIOS[it - 1].second), CommitLevel.DONE)
                }
            )
        }
    }

    /** The largest centred part of the frame with [ratio] (width / height; 0: the whole frame). */
    private fun cropOf(ratio: Float): CropParam {
        val segment = editorContext.selectedTrackSlot?.mainSegment?.resource
        val frame = if (segment != null && segment.height > 0) segment.width.toFloat() / segment.height else 1f
        val w = if (ratio <= 0f || ratio >= frame) 1f else ratio / frame
        val h = if (ratio <= 0f || ratio <= frame) 1f else frame / ratio
        val l = (1f - w) / 2
        val t = (1f - h) / 2
        return CropParam(PointF(l, t), PointF(l + w, t), PointF(l, t + h), PointF(l + w, t + h))
    }

    companion object {
        /** Length of a freeze frame, in milliseconds. */
        const val FREEZE_TIME = 3000

        private val CROP_RATIOS = listOf(
            "1:1" to 1f, "16:9" to 16f / 9, "9:16" to 9f / 16, "4:3" to 4f / 3, "3:4" to 3f / 4
        )
    }
}
