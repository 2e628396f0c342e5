/*
 * Turns a template source into composed media items. A lazily chosen template resource is prepared
 * once, caching its media items, text items and two deep-cloned models. composeSource then fills
 * the caller's picks with the template's settings, runs media preparation and a game-play step on
 * the play model, all on an IO coroutine that wraps callback APIs in suspendCancellableCoroutine.
 * Progress is weighted: preparation counts up to 20 and compose up to 80. cancelCompose sets a
 * volatile flag that is checked between stages and on compose progress, and release frees the
 * resource and notifies the release listener.
 */
package com.talnenor.solution.source

import android.content.Context
import com.bytedance.ies.cutsame.prepare.MediaPrepareHelper
import com.bytedance.ies.cutsame.prepare.PathHelper
import com.bytedance.ies.cutsame.prepare.PrepareFailureMessage
import com.bytedance.ies.cutsame.prepare.PrepareMediaItem
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.EffectFetcherConfig
import com.talnenor.solution.source.resource.LVTemplateResource
import com.talnenor.solution.source.resource.NLETemplateResource
import com.talnenor.solution.source.resource.ResourcePrepareListener
import com.talnenor.solution.source.resource.TemplateResource
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.ugc.cut_ui.CutSource
import com.ss.android.ugc.cut_ui.CutSourceType
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class TalneNorSource constructor(
        private val context: Context,
        private val effectFetcherConfig: EffectFetcherConfig,
        internal val sourceInfo: SourceInfo
) : CoroutineScope {

    /**
     * Callback told, on release, the value of this source's cutSource.
     */
    interface SourceReleaseListener {
        fun onSourceRelease(sourceInfo: String)
    }

    /**
     * The context has no Job, so coroutines launched here share no parent that could be cancelled;
     * stopping relies on the cancelled flag instead.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO
    /**
     * Volatile because cancelCompose writes it on the caller's thread while IO coroutines and
     * prepare callbacks read it.
     */
    @Volatile
    private var cancelled = false

    private var releaseListener: SourceReleaseListener? = null

    /**
     * Built from sourceInfo.url as a URL-type source; its value is what release reports.
     */
    internal var cutSource = CutSource(sourceInfo.url, CutSourceType.URL)

    /**
     * Set only on the first successful prepare, as a deep clone, and used as the null check that
     * keeps later prepares from overwriting the cache.
     */
    internal var oriModel: NLEModel? = null

    /**
     * When non-null, composeSource uses this list directly instead of preparing again.
     */
    internal var oriMediaItemList: List<MediaItem>? = null

    internal var oriTextItemList: List<TextItem>? = null

    /**
     * A second deep clone, separate from oriModel, that composeSource hands to the game-play step.
     */
    internal var playModel: NLEModel? = null

    /**
     * Share of the progress scale for the prepare stage, so prepare progress 50 reports 10.
     */
    private val prepareWeight = 0.2
    /**
     * Share for the media compose stage, added on top of the 20 reached after prepare.
     */
    private val composeWeight = 0.6

    /**
     * template_type 0 selects the LV resource and any other value the NLE one; the choice is made
     * once, on first use.
     */
    private val _templateResource: TemplateResource by lazy {
        if (sourceInfo.template_type == 0) {
            LVTemplateResource(context, sourceInfo, effectFetcherConfig)
        } else {
            NLETemplateResource(context, sourceInfo, effectFetcherConfig)
        }
    }
    private fun getTemplateResource() : TemplateResource {
        return _templateResource
    }

    /**
     * Sets the flag first so that stage checkpoints and progress callbacks see it, then asks both
     * the template resource and MediaPrepareHelper to cancel.
     */
    fun cancelCompose() {
        LogUtil.i("TalneNorSource", "cancelCompose")
        cancelled = true
        getTemplateResource().cancel()
        MediaPrepareHelper.cancel()
    }

    //入参可变类型列表
    fun composeSource(
            pickMediaItems: ArrayList<MediaItem>,
            compressSourceListener: ComposeSourceListener
    ) {
        LogUtil.i("CUT_PREPARE", "start composeSource $pickMediaItems")

        // Clears any earlier cancel so that a new compose is not stopped by a stale flag.
        this@TalneNorSource.cancelled = false
        launch {
            //获取到当前的mediaList
            val prepareMediaItem: List<MediaItem>? = oriMediaItemList ?: suspendCancellableCoroutine {
                prepareSource(object : PrepareSourceListener {
                    override fun onProgress(progress: Float) {
                        // Scales prepare progress into the 0 to 20 band of the overall report.
                        reportProgress(compressSourceListener, (prepareWeight*progress).toInt())
                    }

                    override fun onSuccess(
                            mediaItemList: ArrayList<MediaItem>?,
                            textItemList: ArrayList<TextItem>?,
                            model: NLEModel
                    ) {
                        LogUtil.d("CUT_PREPARE", "composeSource prepareSource success")
                        reportProgress(compressSourceListener, (prepareWeight * 100).toInt())
                        LogUtil.i(
                                "CUT_PREPARE",
                                "composeSource prepareSource CancellableContinuation isActive: ${it.isActive}, mediaItemList size: ${mediaItemList?.size}"
                        )
                        // Resuming a continuation that has already been resumed throws, so this
                        // guard skips the resume if the continuation is no longer active.
                        if (it.isActive) {
                            it.resume(mediaItemList)
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        LogUtil.e("CUT_PREPARE", "compress prepare fail code: $code, message: $message")
                        compressSourceListener.onError(
                                code,
                                "compress prepare fail: $message"
                        )
                        // The error is already reported with the resource's own code, and
                        // cancelling makes the suspension throw CancellationException, so the
                        // coroutine ends without running any later stage.
                        it.cancel()
                    }
                })
            }
            LogUtil.d("CUT_PREPARE", "get prepareMediaItem finish, prepareMediaItem $prepareMediaItem")
            // Reports COMPOSE_FAILURE and stops when no media list came back.
            if (prepareMediaItem == null) {
                compressSourceListener
                        .onError(CompressErrorCode.COMPOSE_FAILURE, "prepareMediaItem is null")
                return@launch
            }

            //可变素材沿用源片中同一素材的裁剪、时长等设置
            pickMediaItems.forEachIndexed { index, pickMediaItem ->
                if (pickMediaItem.isMutable) {
                    // Only mutable picks are filled. The first prepared item with the same
                    // materialId supplies its clip, timing, algorithm and volume settings, and the
                    // pick's own crop is kept only when that item is align-video. A pick with no
                    // match stays as it is, and replacements are written into the caller's list.
                    prepareMediaItem.find { pickMediaItem.materialId == it.materialId }
                            ?.let { existMediaItem ->
                                pickMediaItems[index] = pickMediaItem.copy(
                                        clipWidth = existMediaItem.clipWidth,
                                        clipHeight = existMediaItem.clipHeight,
                                        duration = existMediaItem.duration,
                                        crop = if (existMediaItem.isAlignVideo) pickMediaItem.crop else existMediaItem.crop,
                                        targetStartTime = existMediaItem.targetStartTime,
                                        alignMode = existMediaItem.alignMode,
                                        isSubVideo = existMediaItem.isSubVideo,
                                        gamePlayAlgorithm = existMediaItem.gamePlayAlgorithm,
                                        volume = existMediaItem.volume,
                                        isReverse = existMediaItem.isReverse,
                                        relation_video_group = existMediaItem.relation_video_group,
                                        cropScale = existMediaItem.cropScale,
                                )
                            }
                }
            }

            LogUtil.i("CUT_PREPARE", "fill pickMediaItems finish")
            // This is the first of three cancel checkpoints. Each reports COMPOSE_CANCEL and
            // returns before onSuccess.
            if (cancelled) {
                LogUtil.w("CUT_PREPARE", "cancelCompress is true so return")
                compressSourceListener.onError(
                        CompressErrorCode.COMPOSE_CANCEL,
                        "compress cancel"
                )
                return@launch
            }

            //当对择好的元素和源片做了编辑，画幅改变就需要做画幅的处理，还有reverse的状态
            val finalItems = prepareMediaItems(pickMediaItems, prepareMediaItem, compressSourceListener)
            LogUtil.i("CUT_PREPARE", "compress resize and reverse finish ")
            if (cancelled) {
                LogUtil.w("CUT_PREPARE", "cancelCompress is true so return")
                compressSourceListener.onError(
                        CompressErrorCode.COMPOSE_CANCEL,
                        "compress cancel"
                )
                return@launch
            }

            // The game-play step runs only when a play model was cached by a successful prepare.
            playModel?.let { model ->
                TalneNorSolution.talneNorGamePlay
                        .runGamePlay(model, finalItems)
            }
            if (cancelled) {
                LogUtil.w("CUT_PREPARE", "runGamePlay finish, cancelCompress is true so return")
                compressSourceListener.onError(
                        CompressErrorCode.COMPOSE_CANCEL,
                        "compress cancel"
                )
                return@launch
            }

            // finalItems is the caller's pickMediaItems list, updated in place by the earlier
            // stages.
            compressSourceListener.onSuccess(finalItems)
        }
    }

    /**
     * Only the first success fills the cache. The listener gets the resource's own model, while
     * the cached models are deep clones, so changes to one do not reach the other.
     */
    fun prepareSource( listener: PrepareSourceListener) {
        LogUtil.i("TalneNorSource", "prepareSource start")

        getTemplateResource().prepareSource(object : ResourcePrepareListener{
            override fun onProgress(progress: Float) {
                listener.onProgress(progress)
            }

            override fun onSuccess(mediaItemList: ArrayList<MediaItem>, textItemList: ArrayList<TextItem>, model: NLEModel) {
                LogUtil.i("TalneNorSource", "prepareSource prepare onSuccess")
                if (oriModel == null) {
                    oriMediaItemList = mediaItemList
                    oriTextItemList = textItemList
                    this@TalneNorSource.oriModel = NLEModel.dynamicCast(model.deepClone())
                    playModel = NLEModel.dynamicCast(model.deepClone())
                }
                listener.onSuccess(mediaItemList, textItemList, model)
            }

            override fun onError(code: Int, message: String?) {
                LogUtil.e("TalneNorSource", "prepareSource prepare onError")
                listener.onError(code, message)
            }
        })
    }

    /**
     * Frees the template resource, then notifies the registered listener with the source value, if
     * one is set.
     */
    fun release() {
        LogUtil.i("TalneNorSource", "releaseObject")
        getTemplateResource().release()
        releaseListener?.onSourceRelease(cutSource.value)
    }

    internal fun setReleaseListener(sourceReleaseListener: SourceReleaseListener) {
        releaseListener = sourceReleaseListener
    }

    internal fun initMaterial(
            editMediaItems: MutableList<MediaItem>?,
            editTextItems: List<TextItem>?,
            model: NLEModel
    ): NLEModel {
        // Delegates to the template resource chosen by template_type.
        return getTemplateResource().initMaterial(editMediaItems, editTextItems, model)
    }

    private fun reportProgress(listener: ComposeSourceListener, start: Int) {
        listener.onProgress(start)
    }

    private suspend fun prepareMediaItems(
            pickMediaItems: ArrayList<MediaItem>,
            prepareMediaItem: List<MediaItem>?,
            listener: ComposeSourceListener
    ): ArrayList<MediaItem> {

        // Built at the same index as each pick: reverse is taken from the prepared item with the
        // same materialId, and is false when there is none or no prepared list was given.
        val reverseList = ArrayList<Boolean>()
        for (item in pickMediaItems) {
            val isReverse = prepareMediaItem?.find {
                it.materialId == item.materialId
            }?.isReverse ?: false
            reverseList.add(isReverse)
        }
        //生成workspace的文件夹
        PathHelper.checkWorkSpace(context)
        LogUtil.i("CUT_PREPARE", "compose")
        return suspendCancellableCoroutine { ccont ->
            val list: MutableList<PrepareMediaItem> = ArrayList<PrepareMediaItem>(pickMediaItems.size).apply {
                pickMediaItems.forEach {
                    add(it.toPrepareMediaItem())
                }
            }
            // reverseList and list are passed in matching order, one entry per pick.
            MediaPrepareHelper.prepare(context, reverseList, list, object : MediaPrepareHelper.PrepareCallback {
                // Reports COMPOSE_CANCEL, then cancels the continuation so that prepareMediaItems
                // throws and composeSource stops.
                override fun onCancel() {
                    LogUtil.e("CUT_PREPARE", "compose onCancel")
                    listener.onError(CompressErrorCode.COMPOSE_CANCEL, "compose cancel")
                    ccont.cancel()
                }

                override fun onFailed(failure: PrepareFailureMessage) {
                    LogUtil.e("CUT_PREPARE", "compose fail " + failure.failMessage)
                    // A failure is logged but not reported; the picks come back with their sources
                    // unchanged, so compose continues.
                    ccont.resume(pickMediaItems)
                }

                override fun onProgress(progress: Int) {
                    // After a cancel, each progress tick reports COMPOSE_CANCEL instead of
                    // progress, and the prepare itself is left to finish or cancel.
                    if (cancelled) {
                        LogUtil.w("CUT_PREPARE", "compress progress, cancelCompress is true so return")
                        listener.onError(
                                CompressErrorCode.COMPOSE_CANCEL,
                                "compress cancel"
                        )
                        return
                    }
                    // Starts at the 20 that prepare reached, so compose progress 50 reports 20 +
                    // 30 = 50, and 100 reports 80.
                    val report = (prepareWeight * 100).toInt() + (composeWeight * progress).toInt()
                    reportProgress(listener, report)
                }

                override fun onSucceed(mediaList: List<PrepareMediaItem>) {
                    LogUtil.d("CUT_PREPARE", "compose success")
                    // Results are matched to picks by index. An item marked process replaces the
                    // pick's source with its output path and keeps the pick's type, while any
                    // other item leaves the pick unchanged.
                    for (index in mediaList.indices) {
                        val prepareMediaItem = mediaList[index]
                        if (prepareMediaItem.process) {
                            pickMediaItems[index] = pickMediaItems[index].copy(
                                    source = prepareMediaItem.path,
                                    type = pickMediaItems[index].type
                            )
                        } else {
                            LogUtil.i("CUT_PREPARE", "onSucceed : skip : " + pickMediaItems[index].materialId)
                        }
                    }
                    // Resumes with the same list instance the caller passed in.
                    ccont.resume(pickMediaItems)
                }
            })
        }
    }
}
