/*
 * Parcelable author thumbnail record; every field is optional and defaults to null.
 */
package com.ss.ugc.effectplatform.model

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AuthorThumbModel(
    var uri: String? = null,
    var url_list: List<String>? = null,
    var width: Int? = null,
    var height: Int? = null
) : AndroidParcelable
