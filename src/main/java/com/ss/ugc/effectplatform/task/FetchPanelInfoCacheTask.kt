/*
 * Reads a cached panel-info response for one channel, panel, category and page, and reports it to
 * the listener registered under taskFlag. execute looks up the cache stream, parses it into
 * PanelInfoResponse and validates it, checking the signature too when configured. It then logs the
 * elapsed time and passes the data to the listener on the main thread. Each success or failure
 * callback, and a cancel, removes that listener.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.concurrent.getValue
import belvanex.foundation.concurrent.clock.DefaultClock
import belvanex.foundation.io.file.FileManager
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.PanelInfoModel
import com.ss.ugc.effectplatform.model.net.PanelInfoResponse
import com.ss.ugc.effectplatform.monitor.IMonitorReport
import com.ss.ugc.effectplatform.monitor.mobPanelInfo
import com.ss.ugc.effectplatform.util.EffectCacheKeyGenerator

class FetchPanelInfoCacheTask(
    private val effectConfig: EffectConfig,
    private val panel: String,
    private val taskFlag: String,
    private val withCategoryEffect: Boolean,
    private val category: String?,
    private val count: Int,
    private val cursor: Int
) : BaseTask(taskFlag) {

    override fun execute() {
        val start = DefaultClock.currentTimeMillis
        // The key includes cursor and count, so each page is cached under its own key; a missing
        // cache store also leaves cached null.
        val cached = effectConfig.cache.getValue()?.queryToStream(
            EffectCacheKeyGenerator.generatePanelInfoKey(effectConfig.channel, panel, withCategoryEffect, category, cursor, count)
        )
        if (cached == null) {
            onFail(ExceptionResult(10004)).also {
                return
            }
        }

        var response: PanelInfoResponse? = null
        // A parse exception is only logged and leaves response null, so it reaches the same
        // failure branch below; the stream is closed on every path.
        try {
            val json = FileManager.inputStreamToString(cached)
            response = effectConfig.jsonConverter?.iJsonConverter?.convertJsonToObj(json, PanelInfoResponse::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "Json Parse Exception: $e")
        } finally {
            FileManager.closeQuietly(cached)
        }

        val end = DefaultClock.currentTimeMillis
        // The end time is taken before validation, so the reported duration covers lookup and
        // parsing only.
        if (response == null || !response.checkValue() || (effectConfig.verifySignature && !response.verifySign())) {
            // cached panel data is unreadable or invalid
            onFail(ExceptionResult(10004)).also {
                return
            }
        }

        // If data is null, the task returns with no callback and no monitor event.
        val data = response.data ?: return
        mobEvent(end - start)
        onSuccess(data)
    }

    override fun onCancel() {
        runOnMainThread {
            effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    companion object {
        const val TAG = "FetchPanelInfoCacheTask"
    }

    private fun onFail(exceptionResult: ExceptionResult) {
        Logger.e(TAG, "Failed: $exceptionResult")
        runOnMainThread {
            // A missing listener is skipped by the safe call, but the flag is still removed.
            effectConfig.callbackManager.getEffectPlatformBaseListener<PanelInfoModel>(taskFlag)?.onFail(null, exceptionResult)
            effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    private fun onSuccess(panelInfoModel: PanelInfoModel) {
        runOnMainThread {
            effectConfig.callbackManager.getEffectPlatformBaseListener<PanelInfoModel>(taskFlag)?.onSuccess(panelInfoModel)
            effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    private fun mobEvent(time: Long) {
        val monitor: IMonitorReport? = effectConfig.monitorReport.get()
        if (monitor != null) {
            // 面板信息
            monitor.mobPanelInfo(
                true, effectConfig, panel, mapOf("duration" to time, "from_cache" to "true")
            )
        }
    }
}
