/*
 * Carries media and text items between screens inside an Intent. writeToIntent stores the required
 * processItems and the optional allItems and textItems lists as parcelable array extras under the
 * companion keys. Creator.readFromIntent reads them back under the same keys.
 */
package com.ss.android.ugc.cut_ui.process

import android.content.Intent
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem

class ProcessMediaData(val processItems: ArrayList<MediaItem>,
                       val allItems: ArrayList<MediaItem>? = null,
                       val textItems: ArrayList<TextItem>? = null) : ICutMediaData {

    class Creator : ICutMediaData.Creator {
        override fun readFromIntent(intent: Intent): ProcessMediaData? {
            val processItems = intent.getParcelableArrayListExtra<MediaItem>(ARG_DATA_PROCESS_ITEMS)
            val allItems = intent.getParcelableArrayListExtra<MediaItem>(ARG_DATA_ALL_ITEMS)
            val textItems = intent.getParcelableArrayListExtra<TextItem>(ARG_DATA_TEXT_ITEMS)
            // Only processItems is mandatory; missing optional lists become null fields, while an
            // empty optional list that was written reads back as an empty list.
            if (processItems == null || processItems.isEmpty()) return null
            return ProcessMediaData(processItems, allItems, textItems)
        }
    }

    override fun writeToIntent(intent: Intent): Intent {
        intent.putParcelableArrayListExtra(ARG_DATA_PROCESS_ITEMS, processItems)
        // Null optional lists are skipped rather than written, which the reader then sees as a
        // missing extra.
        allItems?.let {
            intent.putParcelableArrayListExtra(ARG_DATA_ALL_ITEMS, allItems)
        }
        textItems?.let {
            intent.putParcelableArrayListExtra(ARG_DATA_TEXT_ITEMS, textItems)
        }
        return intent
    }

    companion object {
        const val ARG_DATA_PROCESS_ITEMS = "arg_data_process_items"
        const val ARG_DATA_ALL_ITEMS = "arg_data_all_items"
        const val ARG_DATA_TEXT_ITEMS = "arg_data_text_items"
    }
}
