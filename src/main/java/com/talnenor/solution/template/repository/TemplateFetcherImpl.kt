/*
 * Loads category and template lists over HTTP through a Retrofit service built on the config's
 * host, and turns each reply into callback calls. Every request map starts from shared parameters
 * (SDK version, platform and the config's extra common entries) and then adds per-call extras;
 * template requests also carry the category id. The server's ret string chooses between onSuccess
 * and onError, while transport failures report "2001" with the exception text. Each load replaces
 * its stored Disposable, so stopFetcher reaches only the most recent request of each kind.
 */
package com.talnenor.solution.template.repository

import com.talnenor.solution.TemplateFetcherConfig
import com.talnenor.solution.template.CategoryLoadCallback
import com.talnenor.solution.template.TemplateLoadCallback
import com.talnenor.solution.template.model.CategoryListResponse
import com.talnenor.solution.template.model.TemplateCategory
import com.talnenor.solution.template.model.TemplateListResponse
import com.ss.android.ugc.cut_log.LogUtil

import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class TemplateFetcherImpl(val templateFetcherConfig: TemplateFetcherConfig) : ITemplateFetcher {

    companion object {
        /**
         * Only this exact ret string counts as success; any other value, including an empty one,
         * goes to onError.
         */
        const val NET_CODE_SUCCESS = "0"
        /**
         * Reported when the request itself fails, not when the server returns an error ret.
         */
        const val NET_CODE_ERROR_REQUEST = "2001"
    }

    private val tag = "TemplateFetcherNet"
    private val sdkVersionKey = "talnenor_sdk_version"
    private val platformKey = "device_platform"
    private val categoryIdKey = "category_id"

    private val host = templateFetcherConfig.host
    /**
     * Filled once in init and copied into every request map before the extras, so an extra with
     * the same key replaces the common value.
     */
    private val commonParams = HashMap<String, Any>()
    /**
     * Holds the handle of the most recent category request; a new call overwrites it without
     * disposing the old one.
     */
    var categoryDisposable: Disposable? = null
    var templateDisposable: Disposable? = null
    /**
     * Built at construction, with connect and write timeouts of 60 s and a read timeout of 120 s;
     * Retrofit rejects an invalid base URL here.
     */
    private val service = Retrofit.Builder().baseUrl(host)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build())
            .build()
            .create(TemplateService::class.java)

    /**
     * Fixed entries go in first, so a "device_platform" key in extraCommonMap replaces "android".
     */
    init {
        commonParams.put(sdkVersionKey, "20")
        commonParams.put(platformKey, "android")
        templateFetcherConfig.extraCommonMap?.let {
            if (it.isNotEmpty()) commonParams.putAll(it)
        }
    }

    override fun loadCategoryList(path: String, extraMap: Map<String, Any>?, callback: CategoryLoadCallback) {
        val map = HashMap<String, Any>()
        map.putAll(commonParams)
        if (!extraMap.isNullOrEmpty()) {
            map.putAll(extraMap)
        }

        // No scheduler is applied here, so the callbacks run on whatever thread the service's
        // observable emits on.
        categoryDisposable = service.requestCategoryList(path, map)
                .subscribe({
                    onCategoryListSuccess(callback, it)
                }, {
                    onCategoryListError(callback, it)
                })
    }

    override fun loadTemplateList(
            path: String, category: TemplateCategory, extraMap: Map<String, Any>?, callback: TemplateLoadCallback) {

        val map = HashMap<String, Any>()
        // Put before the common params and extras, so a "category_id" key in either of them
        // overrides category.id.
        map.put(categoryIdKey, category.id)
        map.putAll(commonParams)
        if (!extraMap.isNullOrEmpty()) {
            map.putAll(extraMap)
        }
        LogUtil.d(tag, "loadTemplateList, category.id=${category.id}")

        templateDisposable = service.requestTemplateList(path, map)
                .subscribe({
                    onTemplateListSuccess(callback, it)
                }, {
                    onTemplateListError(callback, it)
                })
    }

    override fun stopFetcher() {
        LogUtil.w(tag, "stopFetcher")
        // Before any load the handle is null, and the comparison yields null rather than false, so
        // nothing is disposed.
        if (categoryDisposable?.isDisposed == false) {
            categoryDisposable?.dispose()
        }
        if (templateDisposable?.isDisposed == false) {
            templateDisposable?.dispose()
        }
    }

    private fun onCategoryListSuccess(callback: CategoryLoadCallback, response: CategoryListResponse) {
        LogUtil.d(tag, "loadCategoryList, SUCCESS, $response")
        // For example, ret "0" with no data calls onSuccess with an empty list.
        if (response.ret == NET_CODE_SUCCESS) {
            callback.onSuccess(response.data?.templateCategory ?: ArrayList())
        } else {
            callback.onError(response.ret, response.message)
        }
    }

    private fun onTemplateListSuccess(callback: TemplateLoadCallback, response: TemplateListResponse) {
        LogUtil.d(tag, "loadTemplateList: SUCCESS, $response")
        if (response.ret == NET_CODE_SUCCESS) {
            // Missing data turns into an empty list, hasMore false and a cursor of 0.
            callback.onSuccess(
                    response.data?.templateList ?: ArrayList(),
                    response.data?.hasMore ?: false,
                    response.data?.nextCursor ?: 0)
        } else {
            callback.onError(response.ret, response.message)
        }
    }

    private fun onCategoryListError(callback: CategoryLoadCallback, e: Throwable) {
        LogUtil.e(tag, "loadCategoryList, ERROR $e")
        // For example, a read that passes 120 s reaches here and reports "2001" with the
        // exception's toString.
        callback.onError(NET_CODE_ERROR_REQUEST, e.toString())
    }

    private fun onTemplateListError(callback: TemplateLoadCallback, e: Throwable) {
        LogUtil.e(tag, "loadTemplateList, OnError $e")
        callback.onError(NET_CODE_ERROR_REQUEST, e.toString())
    }
}
