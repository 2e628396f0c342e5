package com.talnenor.solution.template.repository

import com.talnenor.solution.template.model.CategoryListResponse
import com.talnenor.solution.template.model.TemplateListResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The template server: path is taken relative to the fetcher's host, the map goes as query
 * parameters.
 */
interface TemplateService {
    @GET
    fun requestCategoryList(@Url path: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<CategoryListResponse>

    @GET
    fun requestTemplateList(@Url path: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<TemplateListResponse>
}
