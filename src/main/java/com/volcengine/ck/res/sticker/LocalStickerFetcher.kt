/*
 * Builds sticker pages from a JSON manifest in the local sticker resource directory, so callers of
 * the fetcher interface get results synchronously with no download step. getStickerList parses the
 * manifest, groups its entries by tag into pages and passes them straight to the success callback.
 * getStickerItem hands the item back unchanged because every item built here is already marked as
 * downloaded.
 */
package com.volcengine.ck.res.sticker

import com.volcengine.ck.res.ResHelper
import com.volcengine.ck.res.bean.LocalStickerItem
import com.volcengine.ck.res.bean.LocalStickerList
import com.volcengine.ck.res.bean.ResStatus
import com.volcengine.ck.res.bean.StickerItem
import com.volcengine.ck.res.bean.StickerPageInfo
import com.volcengine.ckbase.singleton.GsonSingleton
import java.io.File

class LocalStickerFetcher : IStickerFetcher {

    override fun getStickerList(success: (List<StickerPageInfo>) -> Unit, failed: (Int, String) -> Unit) {
        success(getStickerListFromLocal())
    }

    override fun getStickerItem(stickerItem: StickerItem, listener: ResourceListener<StickerItem>) {
        listener.onSuccess(stickerItem)
    }

    private fun getStickerListFromLocal(): List<StickerPageInfo> {
        // ResHelper resolves the manifest path; readText throws if the file cannot be read, and
        // the failed callback is not called here, so the exception goes to the caller.
        val json = File("${ResHelper.getStickerResPath("stickers.json")}")
        val localStickerList: LocalStickerList =
            GsonSingleton.gson.fromJson(json.readText(), LocalStickerList::class.java)

        // group stickers by tag, keeping the order in which tags first appear
        val pageAndItemMap = linkedMapOf<String, MutableList<LocalStickerItem>>()
        localStickerList.stickers.forEach {
            // For tags in order a, b, a, this yields page a with the first and third entries, then
            // page b with the second.
            val values = pageAndItemMap[it.tag]
            if (values == null) {
                pageAndItemMap[it.tag] = mutableListOf(it)
            } else {
                values.add(it)
            }
        }

        val pages = mutableListOf<StickerPageInfo>()
        pageAndItemMap.forEach { entry ->
            val stickerItems = entry.value.map { localItem ->
                val parts = localItem.path.split("/")
                // The internal name is the last path segment, so a path of stickers/cat/cat_fx
                // gives cat_fx.
                val name = if (parts.isNotEmpty()) parts[parts.lastIndex] else ""
                StickerItem(
                    name = name,
                    displayName = localItem.name,
                    tips = localItem.tips,
                    resStatus = ResStatus.DOWNLOADED,
                    iconUrl = ResHelper.getStickerResPath(localItem.icon),
                    sourcePath = ResHelper.getStickerResPath(localItem.path),
                )
            }
            pages.add(StickerPageInfo(entry.key, stickerItems))
        }
        return pages
    }

    override fun clear() {
    }
}
