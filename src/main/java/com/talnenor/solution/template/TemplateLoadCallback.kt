package com.talnenor.solution.template

import com.talnenor.solution.template.model.TemplateItem

interface TemplateLoadCallback {
    fun onSuccess(templateList: ArrayList<TemplateItem>, hasMore: Boolean, nextCursor: Int)

    /** code is the server's ret, or 2001 when the request or its parsing failed. */
    fun onError(code: String, message: String)
}
