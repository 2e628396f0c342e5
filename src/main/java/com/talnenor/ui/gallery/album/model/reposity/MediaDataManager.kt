/*
 * Queries the external media store and turns the rows into MediaData items. loadImage and
 * loadVideo each build a projection and call query for one table. loadCursor walks the returned
 * cursor, builds one content Uri per row from the row id, and closes the cursor. loadAllData
 * chains these steps, images first and then videos.
 */
package com.talnenor.ui.gallery.album.model.reposity

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.ContentResolverCompat
import androidx.core.os.CancellationSignal
import com.talnenor.ui.gallery.album.model.MediaData
import com.talnenor.ui.gallery.album.model.MediaType

class MediaDataManager {
    /**
     * Images come first, then videos. Each group is sorted newest-modified first by query, but the
     * two groups are not merged or re-sorted together. A null cursor from either query simply adds
     * nothing.
     */
    fun loadAllData(context: Context): List<MediaData> {
        val result = mutableListOf<MediaData>()

        loadImage(context)?.run {
            result.addAll(loadCursor(this, MediaType.TYPE_IMAGE))
        }

        loadVideo(context)?.run {
            result.addAll(loadCursor(this, MediaType.TYPE_VIDEO))
        }

        return result
    }

    private fun loadCursor(cursor: Cursor, type: MediaType): MutableList<MediaData> {
        val list = mutableListOf<MediaData>()

        // The Images.Media column constants are also used for the video cursor, because both
        // tables expose these columns under the same names.
        val idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
        val pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        val mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
        val sizeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
        val dateAddColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
        val dateModifyColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
        val widthColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)
        val heightColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)
        var durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)

        // Only a missing id or MIME column makes the method give up and return an empty list.
        if (idColumnIndex == -1 || mimeTypeColumnIndex == -1) {
            return mutableListOf()
        }

        while (cursor.moveToNext()) {
            val id = cursor.getInt(idColumnIndex)
            val path = cursor.getString(pathColumnIndex)
            val mimeType = cursor.getString(mimeTypeColumnIndex)
            val size = cursor.getLong(sizeColumnIndex)
            // The display name is the row id as text, for example "42", not the file name.
            val displayName = id.toString()
            val dateAdd = cursor.getLong(dateAddColumnIndex)
            val dateModify = cursor.getLong(dateModifyColumnIndex)
            val width = cursor.getInt(widthColumnIndex)
            val height = cursor.getInt(heightColumnIndex)
            // The image projection has no DURATION column, so its index is -1 and images get a
            // duration of 0.
            val duration = if (durationColumnIndex == -1) {
                0
            } else {
                cursor.getLong(durationColumnIndex)
            }

            // The id is only unique within its own table, so the base Uri must match the table
            // that was queried.
            val contentLocation = when (type) {
                MediaType.TYPE_IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                MediaType.TYPE_VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

            // For example, id 42 in the image table yields the image EXTERNAL_CONTENT_URI with
            // "/42" appended.
            val itemUri = ContentUris.withAppendedId(contentLocation, id.toLong())
            // Orientation is always set to 0 here; it is not read from the cursor.
            val mediaData = MediaData(
                mimeType, path, itemUri, displayName,
                dateAdd, dateModify, size, width, height, duration, 0
            )

            list.add(mediaData)
        }
        // The cursor is closed here, so callers must not reuse it after this call.
        cursor.close()
        return list
    }

    private fun loadImage(context: Context): Cursor? {
        val mimeTypeArgs = arrayOf(
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/gif",
            "image/webp"
        )
        val mimeNum = 4
        var selection = ""
        for (i in 0 until mimeNum) {
            selection += MediaStore.Images.Media.MIME_TYPE + "=? or "
        }
        selection += MediaStore.Images.Media.MIME_TYPE + "=?"

        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
        )
        return query(context, contentUri, projection, selection, mimeTypeArgs)
    }

    /**
     * Has no MIME selection, so every row in the video table is returned, and DURATION is added to
     * the projection.
     */
    private fun loadVideo(context: Context): Cursor? {
        val contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Video.Media.DURATION
        )
        return query(context, contentUri, projection)
    }

    /**
     * Callers only pass uri, projection and optionally a selection, so every query uses the
     * default sort, newest DATE_MODIFIED first.
     */
    private fun query(
        context: Context,
        uri: Uri,
        projection: Array<String>,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        sortOrder: String? = MediaStore.Images.Media.DATE_MODIFIED + " DESC",
        cancellationSignal: CancellationSignal? = null
    ): Cursor? {
        // The returned cursor may be null, which is why the loaders return Cursor? and loadAllData
        // uses ?.run.
        return ContentResolverCompat.query(
            context.contentResolver,
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder,
            cancellationSignal
        )
    }
}
