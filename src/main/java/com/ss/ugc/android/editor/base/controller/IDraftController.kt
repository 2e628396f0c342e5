/*
 * Suspending contract to restore or save a draft by id with sticker details.
 */
package com.ss.ugc.android.editor.base.controller

interface IDraftController {

    suspend fun restoreDraftSafe(draftId: String): NLEData

    suspend fun saveDraftSafe(draftId: String, stickerId: String, stickerName: String): String?
}
