/*
 * Runs template category and template list requests off the caller's thread by wrapping a lazily
 * built TemplateFetcherImpl in a coroutine scope. Each load call launches one coroutine on the IO
 * dispatcher that hands its arguments and callback to the implementation, and stopFetcher cancels
 * the coroutines still running while leaving the scope usable for later loads.
 */
package com.talnenor.solution.template

import com.talnenor.solution.TemplateFetcherConfig
import com.talnenor.solution.template.model.TemplateCategory
import com.talnenor.solution.template.repository.ITemplateFetcher
import com.talnenor.solution.template.repository.TemplateFetcherImpl
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class TemplateFetcher(templateFetcherConfig: TemplateFetcherConfig) : CoroutineScope, ITemplateFetcher {

    /**
     * Built on the first load inside a coroutine, so constructing this class does no work with the
     * config.
     */
    private val fetcherImpl = lazy {
        TemplateFetcherImpl(templateFetcherConfig)
    }

    /**
     * SupervisorJob keeps one failed load from cancelling the other loads or the scope itself.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    override fun loadCategoryList(
        path: String,
        header: Map<String, Any>?,
        callback: CategoryLoadCallback
    ) {
        launch {
            fetcherImpl.value.loadCategoryList(path, header, callback)
        }
    }

    override fun loadTemplateList(
        path: String,
        category: TemplateCategory,
        header: Map<String, Any>?,
        callback: TemplateLoadCallback
    ) {
        launch {
            fetcherImpl.value.loadTemplateList(path, category, header, callback)
        }
    }

    override fun stopFetcher() {
        coroutineContext.cancelChildren()
    }
}
