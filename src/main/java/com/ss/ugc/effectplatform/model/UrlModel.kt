package com.ss.ugc.effectplatform.model

import kotlinx.android.parcel.Parcelize

/**
 * A file on the server: its uri and the urls it can be downloaded from, tried in order.
 */
@Parcelize
data class UrlModel(
    var uri: String? = null,
    var url_list: List<String> = emptyList()
) : AndroidParcelable
