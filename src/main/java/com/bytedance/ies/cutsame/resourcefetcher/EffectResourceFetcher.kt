package com.bytedance.ies.cutsame.resourcefetcher

/**
 * Fetches the effects a template uses. Each item is one effect (id = resource id) of a panel
 * (type); the fetcher fills in path and reports the list back.
 */
abstract class EffectResourceFetcher {

    data class EffectItem(val id: String, val type: String, var path: String = "")

    interface Callback {
        fun notifySuccess(effectItemList: List<EffectItem>)
    }

    abstract fun onFetch(effectItemList: List<EffectItem>, callback: Callback)
}
