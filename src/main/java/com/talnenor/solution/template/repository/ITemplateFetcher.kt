/*
 * Declares how category lists and template lists are loaded from a path, with optional extra
 * parameters and callback delivery, plus a call that stops pending loads.
 */
package com.talnenor.solution.template.repository

import com.talnenor.solution.template.CategoryLoadCallback
import com.talnenor.solution.template.TemplateLoadCallback
import com.talnenor.solution.template.model.TemplateCategory

interface ITemplateFetcher {

    fun loadCategoryList(path: String, extraMap: Map<String, Any>? = null, callback: CategoryLoadCallback)

    fun loadTemplateList(
            path: String, category: TemplateCategory, extraMap: Map<String, Any>? = null, callback: TemplateLoadCallback)

    fun stopFetcher()
}
