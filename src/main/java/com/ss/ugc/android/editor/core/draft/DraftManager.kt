package com.ss.ugc.android.editor.core.draft

import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.core.utils.GsonUtil
import java.io.File
import java.io.IOException

/**
 * Drafts kept as one JSON file each (named by uuid) in [dir]; onInitDraft reads them in.
 */
class DraftManager(private val dir: File) : IDraftHelper {
    private val drafts = LinkedHashMap<String, DraftItem>()

    @Synchronized
    override fun onInitDraft() {
        drafts.clear()
        dir.mkdirs()
        dir.listFiles { f -> f.isFile && f.name.endsWith(SUFFIX) }?.forEach { file ->
            val item = try {
                GsonUtil.fromJson(file.readText(), DraftItem::class.java)
            } catch (e: IOException) {
                null
            }
            // Gson leaves fields missing from the file null whatever their declared type.
            @Suppress("SENSELESS_COMPARISON")
            if (item != null && item.uuid != null && item.draftData != null) drafts[item.uuid] = item
            else DLog.w(TAG, "unreadable draft ${file.name}")
        }
    }

    @Synchronized
    override fun onGetDrafts(): ArrayList<DraftItem> = ArrayList(drafts.values)

    @Synchronized
    override fun onGetDraftById(uuid: String): DraftItem? = drafts[uuid]

    @Synchronized
    override fun onSaveDraft(draft: DraftItem) {
        dir.mkdirs()
        val file = requireNotNull(fileOf(draft.uuid)) { "bad draft id: ${draft.uuid}" }
        val tmp = File(dir, file.name + ".tmp")
        tmp.writeText(GsonUtil.toJson(draft))
        if (!tmp.renameTo(file)) {
            file.writeText(tmp.readText())
            tmp.delete()
        }
        drafts[draft.uuid] = draft
    }

    @Synchronized
    override fun onDeleteDraft(uuid: String) {
        drafts.remove(uuid)
        fileOf(uuid)?.delete()
    }

    /** The draft's file inside [dir]; null for an id that would name anything else. */
    private fun fileOf(uuid: String): File? =
        if (uuid.isEmpty() || uuid.contains('/') || uuid.contains('\\')) null else File(dir, uuid + SUFFIX)

    companion object {
        private const val TAG = "DraftManager"
        private const val SUFFIX = ".json"
    }
}
