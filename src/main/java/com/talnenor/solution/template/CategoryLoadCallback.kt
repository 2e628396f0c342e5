package com.talnenor.solution.template

import com.talnenor.solution.template.model.TemplateCategory

interface CategoryLoadCallback {
    fun onSuccess(categoryList: ArrayList<TemplateCategory>)

    /** code is the server's ret, or 2001 when the request or its parsing failed. */
    fun onError(code: String, message: String)
}
