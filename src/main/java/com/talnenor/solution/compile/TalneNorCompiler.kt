/*
 * Exports an NLEModel to a video file through a lazily created NLE editor and media session bound
 * to one workspace directory. compile() loads the model into the editor and session, builds encode
 * settings either from CompileHelper globals or from a CompileParam, and forwards engine callbacks
 * to a CompileListener. cancelCompile() and release() act on the same session and create it if it
 * was never accessed.
 */
package com.talnenor.solution.compile

import com.bytedance.ies.cutsame.veadapter.CompileListener
import com.bytedance.ies.nle.editor_jni.INLEListenerCompile
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.PairIntInt
import com.bytedance.ies.nle.mediapublic.nlesession.NLEMediaSessionPublic
import com.bytedance.ies.nle.mediapublic.util.toNLEVideoEncodeSettings
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.dalrivio.VEVideoEncodeSettings

class TalneNorCompiler(private val workSpace: String) {

    private val nleEditorLazy = lazy { NLEEditor() }

    /**
     * Creating the session reads nleEditor, so the first session access also creates the editor.
     */
    private val nleSessionLazy: Lazy<NLEMediaSessionPublic> = lazy {
        NLEMediaSessionPublic.create(workSpace, null, nleEditor)
    }

    val nleSession: NLEMediaSessionPublic
            by nleSessionLazy

    val nleEditor: NLEEditor
            by nleEditorLazy

    fun cancelCompile() {
        nleSession.exporterApi.cancelCompile()
    }

    fun compile(
        nleModel: NLEModel,
        outFilePath: String,
        compileParam: CompileParam?,
        videoResolution: PairIntInt,
        listener: CompileListener
    ) {
        // The model is committed in the editor and set as the session's data source before the
        // exporter is called.
        nleEditor.model = nleModel
        nleEditor.commit()
        nleSession.setDataSource(nleModel)
        // Without a CompileParam, frame rate, GOP size and hardware flag come from CompileHelper,
        // and bitrate is derived from the computed size; with one, its own bps is used as it is
        // and only the size is computed.
        val encodeSetting = if (compileParam == null) {
            // The "original" ratio matches no named case, so the size comes from the
            // canvas-fitting branch of getExportVideoSize.
            val compileSize = CompileHelper.getExportVideoSize(
                ExportResolution.V_1080P.width,
                ExportResolution.V_1080P.height,
                videoResolution.first,
                videoResolution.second,
                "original"
            )
            VEVideoEncodeSettings.Builder(2)
                .setFps(CompileHelper.fps)
                .setBps(CompileHelper.calculatorBps(compileSize.width, compileSize.height))
                .setGopSize(CompileHelper.gopSize)
                .setSupportHwEnc(CompileHelper.hwEncoder)
                .setVideoRes(compileSize.width, compileSize.height)
                .build()
        } else {
            val compileSize = CompileHelper.getExportVideoSize(
                compileParam.resolution.width,
                compileParam.resolution.height,
                videoResolution.first,
                videoResolution.second,
                "original"
            )
            LogUtil.i(
                "TalneNorCompiler",
                "compileinfo compileParam: $compileParam, width: ${compileSize.width}, height: ${compileSize.height}"
            )
            VEVideoEncodeSettings.Builder(2)
                .setFps(compileParam.fps)
                .setBps(compileParam.bps)
                .setGopSize(compileParam.gopSize)
                .setSupportHwEnc(compileParam.supportHwEncoder)
                .setVideoRes(compileSize.width, compileSize.height)
                .build()
        }
        val exporterApi = nleSession.exporterApi
        exporterApi.compile(
            outFilePath,
            encodeSetting.toNLEVideoEncodeSettings(),
            object : INLEListenerCompile {
                override fun onCompileDone() {
                    LogUtil.i("TalneNorCompiler", "onCompileDone outFilePath: $outFilePath")
                    listener.onCompileDone()
                }

                override fun onCompileError(errorCode: Int, msgId: Int, msgValue: Float, msg: String?) {
                    LogUtil.e("TalneNorCompiler", "onCompileError msg=$msg")
                    listener.onCompileError(errorCode, msgId, msgValue, msg)
                }

                override fun onCompileProgress(progress: Float) {
                    listener.onCompileProgress(progress)
                }
            }
        )
    }

    fun release() {
        LogUtil.i("TalneNorCompiler", "release")
        // Destroys only the player API; reading nleSession here creates the session if it did not
        // exist yet.
        nleSession.let {
            it.playerApi.destroy()
        }
    }
}
