package com.ss.ugc.android.editor.core.draft

/**
 * The store of drafts. onInitDraft is called before the others.
 */
interface IDraftHelper {
    fun onInitDraft()

    fun onGetDrafts(): ArrayList<DraftItem>

    fun onGetDraftById(uuid: String): DraftItem?

    /** Adds the draft, or replaces the one with its uuid. */
    fun onSaveDraft(draft: DraftItem)

    fun onDeleteDraft(uuid: String)
}
