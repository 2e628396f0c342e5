package com.ss.ugc.android.editor.main

import android.app.Activity
import android.content.Intent

/**
 * Opens the editor screen (CKEditorActivity, by its action) for the host; its result (the compiled
 * video) comes back to [activity] under REQUEST_CODE_EDITOR.
 */
object EditorHelper {
    const val ACTION_EDITOR = "record_sdk_action_ve"
    const val REQUEST_CODE_EDITOR = 20001

    /** Import type: pick media from the album first. */
    private const val FROM_ALBUM = 0

    /** Import type: open a saved draft. */
    private const val FROM_DRAFT = 4

    @JvmStatic
    fun startEditor(activity: Activity) = start(activity, Intent().putExtra("extra_key_from_type", FROM_ALBUM))

    @JvmStatic
    fun onEditorWithDraftID(activity: Activity, uuid: String) = start(
        activity,
        Intent().putExtra("extra_key_from_type", FROM_DRAFT).putExtra("extra_draft_uuid", uuid)
    )

    private fun start(activity: Activity, intent: Intent) {
        intent.setPackage(activity.packageName)
        intent.action = ACTION_EDITOR
        activity.startActivityForResult(intent, REQUEST_CODE_EDITOR)
    }
}
