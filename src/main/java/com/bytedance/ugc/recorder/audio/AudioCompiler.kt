/*
 * Renders the audio tracks of an NLE model into a standalone audio file through a VEEditor, and
 * reuses an earlier result cached under md5Id. On a cache miss, compilerAudio calls
 * prepareAudioModel to build a copy of the model with only the audio tracks plus a main track
 * holding a transparent image that spans the full duration. compileOnlyAudio then feeds that copy
 * to a fresh editor and compiles it. The editor and its HandlerThread are shared fields:
 * initVEEditor creates them, and they are torn down on compile done, compile error, or when there
 * are no audio tracks.
 */
package com.bytedance.ugc.recorder.audio

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.HandlerThread
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEPoint
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ugc.nlerecorder.utils.LogUtils
import com.bytedance.ugc.recorder.microsToMillis
import com.bytedance.ugc.recorder.template.R
import com.ss.android.dalrivio.VEAudioEncodeSettings
import com.ss.android.dalrivio.VEEditor
import com.ss.android.dalrivio.VEListener
import com.ss.android.dalrivio.VEVideoEncodeSettings
import com.ss.android.dalrivio.clipparam.VEClipTimelineParam
import com.ss.android.dalrivio.filterparam.VEAudioFadeFilterParam
import com.ss.android.dalrivio.filterparam.VEAudioVolumeFilterParam
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * workSpace holds the placeholder image and the compile outputs, and md5Id is the key for the
 * audio cache.
 */
class AudioCompiler(val context: Context, private val workSpace: String, private val nleModel: NLEModel, private val md5Id: String) {

    companion object {
        const val TAG = "AudioCompiler_TAG"

        const val IMAGE_PLACE_HOLDER_FILE_NAME = "image_holder.png"

        /**
         * Success value for the first element of the Pair that compileOnlyAudio returns.
         */
        const val CODE_SUCCESS = 0

        /**
         * Failure value for the first element of that Pair, paired with a null path.
         */
        const val CODE_COMPILE_ERROR = -1
    }

    /**
     * Resolved on first use from the application context of the given context.
     */
    val audioCacheManager by lazy {
        AudioCacheManager.getInstance(context.applicationContext)
    }

    /**
     * Chooses the branch in configVE, where false selects the software-encoder settings.
     */
    private var isHardCompile: Boolean = false

    /**
     * Set by initVEEditor and quit by whichever path ends that compile.
     */
    var asyncHandlerThread: HandlerThread? = null

    /**
     * Parent job of every coroutine that compilerAudio launches in mScope.
     */
    private val mJob = Job()

    private val mScope = kotlinx.coroutines.CoroutineScope(Dispatchers.Default + mJob)


    /**
     * Calls delete on the workspace path if it exists, then recreates the directory, so this runs
     * once per instance before any output is written.
     */
    init {
        File(workSpace).let {
            if (it.exists()) it
            else null
        }?.delete()
        File(workSpace).mkdirs()
    }


    /**
     * Suspends until one path resumes the continuation: with a cached path, with a newly compiled
     * path, or with an empty string on failure. fourceUpdate skips the cache lookup result.
     */
    suspend fun compilerAudio(fourceUpdate: Boolean = false): String {
        return suspendCoroutine { continuation ->
            mScope.launch(Dispatchers.Default) {
                withContext(Dispatchers.IO) {
                    LogUtils.d("AudioCompiler: collect bg uuid = ${md5Id}")
                    val cachePath = audioCacheManager.getAudioCacheById(md5Id)
                    LogUtils.d("AudioCompiler: collect bg cachePath = ${cachePath}")
                    // A cache hit needs a non-empty path, an existing file and no forced update.
                    if (!cachePath.isNullOrEmpty() && File(cachePath).exists() && !fourceUpdate) {
                        continuation.resume(cachePath)
                        // Returning here keeps the continuation from being resumed a second time
                        // below.
                        return@withContext
                    }

                    val audioModel = prepareAudioModel()

                    // async followed straight by await runs the compile in sequence, on the IO
                    // context of the enclosing withContext.
                    val ret = async {
                        val audioStartCompileTime = System.currentTimeMillis();
                        var retData = compileOnlyAudio(audioModel)
                        LogUtils.d("collect bg audio time = ${System.currentTimeMillis() - audioStartCompileTime} ms")
                        retData
                    }.await()

                    // Only a zero code with a non-blank path is cached under md5Id, and the cache
                    // is written before the caller resumes.
                    if (ret != null && ret.first == CODE_SUCCESS && !ret.second.isNullOrBlank()) {
                        audioCacheManager.putAudioCache(md5Id, ret.second!!)
                        continuation.resume(ret.second!!)
                    } else {
                        // A null result (no audio tracks) and a compile error both reach the
                        // caller as "".
                        continuation.resume("")
                    }

                }

            }
        }
    }


    /**
     * Builds the model that compileOnlyAudio consumes, and leaves the original nleModel's track
     * list untouched by clearing tracks on a deep clone.
     */
    private fun prepareAudioModel(): NLEModel {
        val videoDuration = nleModel.maxTargetEnd
        LogUtils.d("model full time duraion= $videoDuration")

        var audioModel = NLEModel.dynamicCast(nleModel.deepClone());
        audioModel?.clearTrack()
        // Audio tracks are taken from the original model, since the clone's tracks were just
        // cleared.
        val audioTracks = nleModel.tracks.filter { it -> it.trackType == NLETrackType.AUDIO }
        audioTracks.map { audioTrack: NLETrack ->
            audioModel?.addTrack(audioTrack)
        }

        // Marked as the main track so initVEEditor picks its first slot as the editor input.
        val imageTrack = NLETrack().apply {
            mainTrack = true
        }

        val imageFile = getHolderVideo()
        val placeHolder = NLESegmentVideo().apply {
            avFile = NLEResourceAV().apply {
                resourceType = NLEResType.IMAGE
                resourceFile = imageFile.absolutePath
            }
        }

        // The image slot covers 0 to maxTargetEnd, so the compiled length matches the whole
        // original model.
        val placeHolderSlot = NLETrackSlot().apply {
            startTime = 0L
            endTime = videoDuration
            mainSegment = placeHolder
            startTime = 0
            endTime = videoDuration.toLong()
        }
        imageTrack.addSlot(placeHolderSlot);

        audioModel?.addTrack(imageTrack)

        // Throws if dynamicCast of the clone returned null.
        return audioModel!!
    }


    /**
     * Writes the drawable to the workspace only once, and later calls reuse the same file. The
     * cast throws if the resource is not a BitmapDrawable.
     */
    private fun getHolderVideo(): File {
        val img = File(workSpace, IMAGE_PLACE_HOLDER_FILE_NAME)
        if (!img.exists()) {
            val d = context.resources.getDrawable(R.drawable.transparent_holder) as BitmapDrawable
            d.toSDCard(img.absolutePath)
        }
        return img
    }

    /**
     * Returns null when there are no audio tracks, otherwise the Pair delivered by the compile
     * listener.
     */
    internal suspend fun compileOnlyAudio(nleModel: NLEModel): Pair<Int, String?>? {
        // Must come first, because every mVEEditor call below relies on the editor it creates.
        initVEEditor(nleModel)
        //只保留原始音频轨道
        val audioTracks = nleModel.tracks?.filter { it.trackType == NLETrackType.AUDIO }

        // map is used only for its side effects, and each track's slots are walked in sorted
        // order.
        audioTracks?.map { track: NLETrack ->
            val slots = track.sortedSlots;
            slots.map slotFor@{ slot: NLETrackSlot ->
                val audio = NLESegmentAudio.dynamicCast(slot.mainSegment)
                val srcPath = audio?.avFile?.resourceFile
                if (srcPath != null) {
                    // A null editor skips this slot. Clip and timeline times are passed through
                    // microsToMillis.
                    val addAudio = mVEEditor?.addAudioTrack(
                            srcPath,
                            microsToMillis(audio.timeClipStart),
                            microsToMillis(audio.timeClipEnd),
                            microsToMillis(slot.startTime),
                            microsToMillis(slot.endTime),
                            false) ?: return@slotFor

                    val audioFilterParam = VEAudioVolumeFilterParam()
                    audioFilterParam.volume = audio.volume
                    mVEEditor?.addTrackFilter(1, addAudio, audioFilterParam, 0, -1)

                    val audioFadeInOutFilter = VEAudioFadeFilterParam();
                    audioFadeInOutFilter.fadeInLength = microsToMillis(audio.fadeInLength)
                    audioFadeInOutFilter.fadeOutLength = microsToMillis(audio.fadeOutLength)
                    val fadeInFilterId = mVEEditor?.addTrackFilter(1, addAudio, audioFadeInOutFilter, 0, -1)
                    // fadeInFilterId is non-null here because a non-null addAudio means mVEEditor
                    // was present.
                    mVEEditor?.updateTrackClipFilter(0, fadeInFilterId!!, audioFadeInOutFilter)

                    // 倍速
                    val audioSpeed = VEClipTimelineParam()
                    // Constant speed by default, which the curve branch below overrides.
                    audioSpeed.speed = audio.absSpeed
                    // 曲线变速
                    val curveSpeedPoints = audio.seqCurveSpeedPoints
                    // Curve points fill parallel x and y arrays of the same size. The speed
                    // becomes absSpeed times curveAveSpeed, so absSpeed 2 with curveAveSpeed 1.5
                    // gives 3.0.
                    if (!curveSpeedPoints.isNullOrEmpty()) {
                        val keyPointsX = FloatArray(curveSpeedPoints.size)
                        val keyPointsY = FloatArray(curveSpeedPoints.size)
                        curveSpeedPoints.forEachIndexed { index, nlePoint ->
                            val point = nlePoint as NLEPoint
                            keyPointsX[index] = point.x
                            keyPointsY[index] = point.y
                        }
                        audioSpeed.trimIn = microsToMillis(audio.timeClipStart)
                        audioSpeed.trimOut = microsToMillis(audio.timeClipEnd)
                        audioSpeed.speed = (audio.absSpeed * audio.curveAveSpeed).toFloat()
                        audioSpeed.curveSpeedPointX = keyPointsX
                        audioSpeed.curveSpeedPointY = keyPointsY
                    }
                    // Applies this slot's timeline param to clip index 0 of track type 1.
                    mVEEditor?.updateClipsTimelineParam(
                            1,
                            intArrayOf(0),
                            arrayOf(audioSpeed))
                }
            }
        }
        // True when audioTracks is null or empty. The editor and thread are released and null is
        // returned, which compilerAudio turns into "".
        if (audioTracks?.isEmpty() != false) {
            mVEEditor?.destroy()
            asyncHandlerThread?.quitSafely()
            return null
        }
        // The mp3 receives the audio, while the mp4 is the video output that onCompileDone
        // deletes.
        val audioPath = File(workSpace, "record_bg_${System.currentTimeMillis()}.mp3").absolutePath
        val fakeOutputFile = File(workSpace, "record_bg_${System.currentTimeMillis()}.mp4").absolutePath
        val veSettings = configVE();
        // Suspends until one of the listener callbacks resumes with a result.
        return suspendCoroutine { continuation ->
            mVEEditor?.compile(fakeOutputFile, audioPath, veSettings.first, veSettings.second, object : VEListener.VEEditorCompileListener {
                override fun onCompileDone() {
                    mVEEditor?.destroy()
                    asyncHandlerThread?.quitSafely()
                    LogUtils.d("onCompileDone   audioPath = $audioPath")
                    File(fakeOutputFile).delete()
                    try {
                        // Resumes only while the caller's context is active. If resume throws, an
                        // error result is tried, and any second failure is swallowed.
                        if (continuation.context.isActive) {
                            continuation.resume(Pair(CODE_SUCCESS, audioPath))
                        }
                    } catch (e: Throwable) {
                        try {
                            continuation.resume(Pair(CODE_COMPILE_ERROR, null))
                        } catch (e: Throwable) {
                        }
                    }
                }

                // Progress is only logged.
                override fun onCompileProgress(progress: Float) {
                    LogUtils.d("onCompileProgress  $progress" + " =   ${progress}")
                }

                // Releases the editor and resumes with the error code, then quits the handler
                // thread.
                override fun onCompileError(error: Int, ext: Int, errorKind: Float, msg: String?) {
                    LogUtils.d("onCompileProgress  $error" + "  $msg")
                    mVEEditor?.destroy()
                    continuation.resume(Pair(CODE_COMPILE_ERROR, null))
                    asyncHandlerThread?.quitSafely()
                }
            });
        }
    }


    /**
     * Both branches encode a 16x16 video at 1 fps, since only the audio file is kept. The audio
     * uses default builder settings.
     */
    private fun configVE(): Pair<VEVideoEncodeSettings, VEAudioEncodeSettings> {
        val veVideoSettings = if (isHardCompile) {
            VEVideoEncodeSettings.Builder(2)
                    .setHwEnc(true)
                    .setFps(1)
                    .setGopSize(35)
                    .setBps(400000)
                    .setResizeMode(4)
                    .setVideoRes(16, 16)
        } else {
            VEVideoEncodeSettings.Builder(2)
                    .setHwEnc(false)
                    .setFps(1)
                    .setGopSize(35)
                    .setSWCRF(15)
                    .setEnableRemuxVideo(false)
                    .setResizeMode(4)
                    .setVideoRes(16, 16)
        }

        val veAudioBuilder = VEAudioEncodeSettings.Builder()
        return Pair(veVideoSettings.build(), veAudioBuilder.Build());
    }


    /**
     * Replaced on every initVEEditor call and destroyed at the end of each compile.
     */
    var mVEEditor: VEEditor? = null;

    /**
     * The duration is read from the class's nleModel, not from the parameter. The return value of
     * init2 is not used by compileOnlyAudio.
     */
    private fun initVEEditor(nleModel: NLEModel): Int? {
        val videoDuration = this.nleModel.maxTargetEnd
        mVEEditor = VEEditor(workSpace, VEConfigManager.getConfig())
        asyncHandlerThread = HandlerThread("nle-ve-async").apply {
            this.start()
        }
        // Editor messages are delivered on this thread's looper, so the thread is started before
        // its looper is read.
        mVEEditor?.setMessageHandlerLooper(asyncHandlerThread!!.looper!!)

        // the first slot of the main track supplies the editor's input file
        val mainTrack = nleModel.tracks.filter { it.mainTrack }.firstOrNull()

        // In a model from prepareAudioModel this is the placeholder image. Without a main track or
        // slots, null is passed as the input list.
        val veImagePaths: Array<String>? = if (mainTrack != null && mainTrack.slots.size > 0) {
            val mainTrackSlot = mainTrack.slots[0]
            val videoSegment = NLESegmentVideo.dynamicCast(mainTrackSlot.mainSegment)
            arrayOf(videoSegment.avFile.resourceFile)
        } else {
            null
        }

        // One input trimmed from 0 to the model duration in milliseconds, with the original output
        // ratio.
        return mVEEditor?.init2(veImagePaths, intArrayOf(0),
                intArrayOf(microsToMillis(videoDuration)),
                null, null, null, null, null, null, null,
                VEEditor.VIDEO_RATIO.VIDEO_OUT_RATIO_ORIGINAL);
    }
}
