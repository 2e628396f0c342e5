package com.ss.ugc.android.editor.components.base

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import com.dalrivio.verecorder.record.utils.DuetUtils
import com.ss.ugc.android.editor.core.api.params.EditMedia
import com.volcengine.ck.album.base.ClipMediaItem
import java.io.File

/**
 * Screens started for a result and the reading of what they give back.
 */
object ActivityResultLauncher {

    /** The album's result: the picked media as a list of ClipMediaItem, in the order picked. */
    const val EXTRA_SELECTED_MEDIA = "extra_selected_media"

    /**
     * The media the album gave back, each with its path and whether it is a video; empty when
     * nothing was picked or the album was left.
     */
    @JvmStatic
    fun parseIntentData(activity: Activity, data: Intent?): MutableList<EditMedia> {
        val items = data?.getParcelableArrayListExtra<ClipMediaItem>(EXTRA_SELECTED_MEDIA)
            ?: return pickedUris(activity, data)
        return items.mapTo(mutableListOf()) { EditMedia(it.path, it.isVideo) }
    }

    /** The device's document picker for the first media of the editor (request 3000). */
    @JvmStatic
    fun startImportMedia(activity: Activity) = startPicker(activity, 3000, true)

    /**
     * The document picker for media added to the main track (request 3001, several) or as a
     * picture-in-picture (request 3002, the first one picked).
     */
    @JvmStatic
    fun startAddMedia(activity: Activity, requestCode: Int) = startPicker(activity, requestCode, requestCode == 3001)

    /**
     * The document picker for the media replacing the selected clip (request 3008); the clip to
     * replace plays [maxDuration] ms, which the picker cannot hold the choice to.
     */
    @JvmStatic
    fun startReplaceMedia(activity: Activity, maxDuration: Long) = startPicker(activity, 3008, false)

    /**
     * The document picker for a video whose sound is taken out to a file; the screen's fragments
     * then get [requestCode] with the file's path as "editor_album_extract_audio" (empty when the
     * video has no sound to take).
     */
    @JvmStatic
    fun startSelectVideoForExtractAudio(activity: Activity, requestCode: Int) {
        DuetUtils.pickVideoAndExtractAudio(activity, "ck_extract_audio_$requestCode", "extract_audio") { ready, _, audio ->
            val data = Intent().putExtra("editor_album_extract_audio", if (ready) audio.path else "")
            (activity as FragmentActivity).supportFragmentManager.fragments
                .forEach { it.onActivityResult(requestCode, Activity.RESULT_OK, data) }
        }
    }

    private fun startPicker(activity: Activity, requestCode: Int, multiple: Boolean) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*", "image/*"))
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The document picker's picks, each copied to a file of the app named for its type (a pick that
     * can't be copied is left out): its path, a video when its type says so.
     */
    private fun pickedUris(activity: Activity, data: Intent?): MutableList<EditMedia> {
        data ?: return mutableListOf()
        val clips = data.clipData
        val uris = if (clips != null) (0 until clips.itemCount).map { clips.getItemAt(it).uri } else listOfNotNull(data.data)
        return uris.mapIndexedNotNullTo(mutableListOf()) { i, uri ->
            val type = activity.contentResolver.getType(uri)
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)?.let { ".$it" } ?: ""
            val file = File(File(activity.filesDir, "picked"), "picked_${System.currentTimeMillis()}_$i$extension")
            if (!DuetUtils.copy(activity, uri, file)) return@mapIndexedNotNullTo null
            EditMedia(file.path, type?.startsWith("video/") == true)
        }
    }
}
