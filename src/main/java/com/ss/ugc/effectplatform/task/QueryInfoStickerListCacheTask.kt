/*
 * Serves a sticker panel list from the local cache instead of the network. execute opens the
 * cached stream under a key built from channel, panel, count and cursor, then parses it as JSON
 * and validates it with checkValue. A valid response gets local effect paths and is handed to the
 * listener registered under taskId on the main thread. Every outcome, including cancel, removes
 * that listener, so it receives at most one callback.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.concurrent.getValue
import belvanex.foundation.io.file.FileManager
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.net.QueryInfoStickerResponse
import com.ss.ugc.effectplatform.util.EffectCacheKeyGenerator
import com.ss.ugc.effectplatform.util.EffectUtils

class QueryInfoStickerListCacheTask(private val effectConfig: EffectConfig,
                                    private val panel: String,
                                    private val count: Int?,
                                    private val cursor: Int?,
                                    private val taskId: String): BaseTask(taskId){
  override fun execute() {
    // The key must match the one QueryInfoStickerListTask.saveResponse writes for the same
    // channel, panel, count and cursor, or this lookup misses.
    val queryInfoStickerCallback = effectConfig.cache.getValue()?.queryToStream(
      EffectCacheKeyGenerator.generateInfoStickerPanelKey(effectConfig.channel, panel, count, cursor)
    )
    // With no cached entry the task fails at once and there is no stream to close.
    if (queryInfoStickerCallback == null) {
      onFail(ExceptionResult(10004))
      return
    }

    var response: QueryInfoStickerResponse? = null
    // Parse errors are only logged; response stays null and ends in onFail below.
    try {
      val json = FileManager.inputStreamToString(queryInfoStickerCallback)
      response = effectConfig.jsonConverter?.iJsonConverter?.convertJsonToObj(json, QueryInfoStickerResponse::class.java)
    } catch (e: Exception) {
      Logger.e(
        "FetchCategoryEffectCacheTask",
        "Json Parse Exception: $e"
      )
    } finally {
      // The stream is closed in finally, on both successful and failed parses.
      FileManager.closeQuietly(queryInfoStickerCallback)
    }
    // A response that parses but fails checkValue is treated the same as a missing one.
    if (response != null && response.checkValue()) {
      onSuccess(response)
    } else {
      onFail(ExceptionResult(10004))
    }
  }

  /**
   * The listener is fetched and then removed on the main thread, so later lookups for taskId find
   * nothing.
   */
  private fun onFail(exceptionResult: ExceptionResult) {
    runOnMainThread {
      this.effectConfig.callbackManager.getEffectPlatformBaseListener(taskId)?.onFail(null, exceptionResult)
      this.effectConfig.callbackManager.removeEffectPlatformBaseListener(taskId)
    }
  }

  private fun onSuccess(response: QueryInfoStickerResponse?){
    if (response != null) {
      // Paths are assigned on the calling thread, before the callback is posted to the main
      // thread.
      EffectUtils.setInfoEffectPath(effectConfig.effectDir, response.data?.effects)
      EffectUtils.setInfoEffectPath(effectConfig.effectDir, response.data?.collection)

      runOnMainThread {
        this.effectConfig.callbackManager.getEffectPlatformBaseListener(taskId)?.onSuccess(response)
        this.effectConfig.callbackManager.removeEffectPlatformBaseListener(taskId)
      }
    }
  }

  /**
   * Cancelling drops the listener without calling it.
   */
  override fun onCancel() {
    runOnMainThread {
      this.effectConfig.callbackManager.removeEffectPlatformBaseListener(taskId)
    }
  }
}
