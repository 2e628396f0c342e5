/*
 * Holds a workspace's name, source value and source type; Gson serializes it into
 * template.metadata.
 */
package com.bytedance.ies.talnenor.cut_android

import com.google.gson.annotations.SerializedName

data class WorkspaceMetaData(
    @SerializedName("name")
    val name: String?,
    @SerializedName("source")
    val source: String?,
    @SerializedName("type")
    val type: String
)
