/*
 * Holds the workspace directory, which defaults to TemplateFilesManager.getBaseDir for the given
 * context unless the builder overrides it.
 */
package com.talnenor.solution

import android.content.Context
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager

open class WorkSpaceConfig(builder: Builder) {
    val workSpaceDir: String = builder.workSpaceDir

    class Builder(context: Context) {

        /**
         * The default is resolved once, when the Builder is created.
         */
        var workSpaceDir: String = TemplateFilesManager.getBaseDir(context)

        fun workSpaceDir(value: String) = apply {
            this.workSpaceDir = value
        }

        fun build(): WorkSpaceConfig {
            return WorkSpaceConfig(this)
        }
    }
}
