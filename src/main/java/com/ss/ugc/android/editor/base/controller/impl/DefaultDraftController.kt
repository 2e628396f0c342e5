/*
 * Saves the editor's current project as a draft and restores it again, using the editor context's
 * draft manager. Saving serializes the model on the caller's dispatcher and picks an icon. It then
 * writes on the IO dispatcher, either updating the stored item found by id or creating one under a
 * fresh UUID. Restoring loads the stored item on IO and hands its JSON back to the editor context,
 * returning the resulting error together with the stored sticker id and name. The draft manager is
 * set up lazily on first use.
 */
package com.ss.ugc.android.editor.base.controller.impl

import android.text.TextUtils

import com.bytedance.ies.nle.editor_jni.NLEError
import com.ss.ugc.android.editor.base.controller.IDraftController
import com.ss.ugc.android.editor.base.controller.NLEData
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.R
import com.ss.ugc.android.editor.core.draft.DraftItem
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.core.utils.EditorCoreUtil
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.saveDraft
import com.ss.ugc.android.editor.core.getTotalDuration
import com.ss.ugc.android.editor.core.restoreDraft
import com.ss.ugc.android.editor.core.hasClips

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultDraftController(private val editorContext: IEditorContext) : IDraftController {

    /**
     * Created on first access, with onInitDraft run once before the manager serves any lookup or
     * save.
     */
    private val draftHelper by lazy {
        editorContext.getDraftManager().run {
            onInitDraft()
            this
        }
    }

    /**
     * Runs on the IO dispatcher and returns the id the draft was stored under: the given id when
     * an item with that id exists, otherwise a new UUID.
     */
    private suspend fun realSaveDraft(
            draftId: String?,
            iconPath: String?,
            draftJson: String,
            draftSize: Long,
            stickerId: String,
            stickerName: String
    ) =
            withContext(Dispatchers.IO) {
                val currentTime = System.currentTimeMillis()
                var draft = draftId?.let { draftHelper.onGetDraftById(it) }
                var draftUniqueId = draftId
                if (draft != null) {
                    draft.updateTime = currentTime
                    draft.draftData = draftJson
                    draft.duration = editorContext.getTotalDuration()
                    draft.icon = iconPath
                    draft.draftSize = draftSize
                    draft.stickerId = stickerId
                    draft.stickerName = stickerName
                } else {
                    // A null or unknown id yields a new item, so the caller's id is not reused;
                    // both the creation and update times start at now.
                    draftUniqueId = UUID.randomUUID().toString()
                    draft = DraftItem(
                            draftJson,
                            editorContext.getTotalDuration(),
                            iconPath,
                            currentTime,
                            currentTime,
                            draftUniqueId,
                            draftSize,
                            editorContext.getString(R.string.ck_editor_multi_track),
                            stickerId, stickerName
                    )
                }
                DLog.d("sadsadasas","caocaoc： 我渠道了啊啊啊   --$stickerId--$stickerName")
                draftHelper.onSaveDraft(draft)
                draftUniqueId
            }




    override suspend fun saveDraftSafe(draftId: String, stickerId: String, stickerName: String): String? {
        DLog.d("draft trace", "start save ${editorContext.getNLEModel().getTracks().size}" + "--" + stickerId + "--" + stickerName)

        // A null serialization becomes an empty string, which the check below treats like an empty
        // project, returning null without saving.
        val draftJson = editorContext.saveDraft() ?: ""
        val draftSize = EditorCoreUtil.getDraftSize(editorContext.getNLEModel())
        return if (!TextUtils.isEmpty(draftJson) && editorContext.getNLEModel().hasClips()) {
            val mainTrack = editorContext.getMainTrack()
            // Defaults the icon to the path of the first clip on the main track.
            var iconPath = EditorCoreUtil.getFirstClipPath(mainTrack)

            // 有封面快照时优先用作草稿图标
            editorContext.getNLEModel().getCover()?.snapshot?.resourceFile?.let {
                iconPath = it
            }
            realSaveDraft(draftId, iconPath, draftJson, draftSize,stickerId,stickerName)
        } else {
            null
        }
    }

    override suspend fun restoreDraftSafe(draftId: String) = withContext(Dispatchers.IO) {
        val draftItem = draftHelper.onGetDraftById(draftId)
        // A missing item or empty stored JSON yields PARAM_INVALID with empty sticker fields,
        // without touching the editor.
        if (draftItem == null || TextUtils.isEmpty(draftItem.draftData)) {
            NLEData(NLEError.PARAM_INVALID, "", "")
        } else {
            DLog.d("restoreDraftSafe: ${draftItem.draftData}")
            DLog.d("restoreDraftSafe: ${draftItem.stickerId}---${draftItem.stickerName}")
            val error = editorContext.restoreDraft(draftItem.draftData)
            NLEData(error,draftItem.stickerId,draftItem.stickerName)
        }
    }
}
