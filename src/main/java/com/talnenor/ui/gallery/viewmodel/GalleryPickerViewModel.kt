package com.talnenor.ui.gallery.viewmodel

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.talnenor.ui.gallery.GalleryMediaFragment
import com.talnenor.ui.gallery.album.model.MediaData
import com.talnenor.ui.gallery.album.model.TitleMediaType
import com.talnenor.ui.gallery.album.model.reposity.MediaDataManager
import com.talnenor.ui.gallery.data.TabType
import java.io.File

/**
 * The device's media (read from MediaStore once, shown by folder) and the ones picked for the template's slots,
 * in slot order.
 */
class GalleryPickerViewModel(application: Application) : AndroidViewModel(application) {

    private val allData: List<MediaData> by lazy { MediaDataManager().loadAllData(getApplication()) }

    /** How many media the template takes. */
    var slotCount = 1
        set(value) {
            field = value
            picked.value = picked.value
        }

    val picked = MutableLiveData<List<MediaData>>(emptyList())

    /** The folder whose media are shown; null for all. */
    val folder = MutableLiveData<String?>(null)

    fun getFragmentByType(type: TabType): Fragment = GalleryMediaFragment.newInstance(type)

    fun getData(type: TabType): List<MediaData> = allData.filter {
        folder.value.let { folder -> folder == null || File(it.path).parent == folder } && when (type.mediaType) {
            TitleMediaType.TYPE_ALL -> true
            TitleMediaType.TYPE_VIDEO -> it.isVideo
            TitleMediaType.TYPE_IMAGE -> it.isImage
        }
    }

    /** A picked media is taken back; another one is added while slots remain. */
    fun pick(media: MediaData) {
        val list = picked.value!!
        picked.value = when {
            media in list -> list - media
            list.size < slotCount -> list + media
            else -> list
        }
    }
}
