/*
 * Holds a workspace id, a modify time and metadata that defaults to one shared empty instance,
 * which getEmptyMetadata also returns.
 */
package com.bytedance.ies.talnenor.cut_android

data class TemplateWorkspace(
    val id: String,
    val lastModifyTime: Long,
    var metadata: WorkspaceMetaData = emptyMetadata
){
    companion object{
        private val emptyMetadata = WorkspaceMetaData("", "", "")

        fun getEmptyMetadata(): WorkspaceMetaData{
            return emptyMetadata
        }

    }
}
