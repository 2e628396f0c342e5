package com.talnenor.ui.gallery.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.talnenor.ui.gallery.album.model.MediaData
import com.talnenor.ui.gallery.album.model.TitleMediaType
import com.talnenor.ui.gallery.album.model.reposity.MediaDataManager
import java.io.File

/**
 * The device's media (read from MediaStore once) grouped by folder for the album list.
 */
class GalleryDataViewModel(application: Application) : AndroidViewModel(application) {

    private val allData: List<MediaData> by lazy { MediaDataManager().loadAllData(getApplication()) }

    /** The folders holding media, in the order their first media come. */
    val pathSet: List<String> by lazy { allData.mapNotNull { File(it.path).parent }.distinct() }

    /** The folders' names, index for index with pathSet. */
    val disPlayPath: List<String> by lazy { pathSet.map { File(it).name } }

    /** The first media of type in folder (its path, empty when none) and how many there are. */
    fun getFirstGalleryMaterialData(type: TitleMediaType, context: Context, folder: String): Pair<String, Int> {
        val list = allData.filter {
            File(it.path).parent == folder && when (type) {
                TitleMediaType.TYPE_ALL -> true
                TitleMediaType.TYPE_VIDEO -> it.isVideo
                TitleMediaType.TYPE_IMAGE -> it.isImage
            }
        }
        return (list.firstOrNull()?.path ?: "") to list.size
    }
}
