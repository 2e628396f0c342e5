/*
 * Loads the template engine's native libraries once and holds the application context and a
 * replaceable loader. init checks hasLoadedLibrary, then loadSo builds a fixed list of six library
 * names and passes it to libsLoader. When no loader has been set, DefaultTemplateNativeLibsLoader
 * is used. A custom loader must be assigned before the first init to take effect.
 */
package com.bytedance.ies.talnenor.cut_android

import android.content.Context
import com.ss.android.ugc.cut_log.LogUtil

object TemplateSDK {

    private const val TAG = "cut.TemplateSDK"

    const val NLE_MEDIA_LIB_NAME = "NLEMediaJni"
    const val NLE_TEMPLATE_MODEL_LIB_NAME = "NLETemplateModelJni"
    const val CUT_LIB_NAME = "TalneNorJni"
    const val CUT_CONSUMER_LIB_NAME = "TalneNorConsumerJni"
    const val NLE_EDITOR_LIB_NAME = "NLEEditorJni"
    const val NLE_PROCESSOR_LIB_NAME = "NLEProcessorJni"
    const val MEDIA_DELEGATES_LIB_NAME = "MediaDelegatesJni"
    const val GAME_PLAY_LIB_NAME = "GamePlayJni"
    const val THREE_D_VIDEO_LIB_NAME = "ThreeDVideoJni"
    const val NLE_MEDIA_PUBLIC_LIB_NAME = "NLEMediaPublicJni"

    var hasLoadedLibrary = false

    var applicationContext: Context? = null

    var libsLoader: ITemplateNativeLibsLoader? = null


    fun init() {
        LogUtil.w(TAG, "init hasLoadedTalneNorLibrary: $hasLoadedLibrary")
        if (!hasLoadedLibrary) {
            loadSo()
            // The flag is set only after loadSo returns, so if loading throws it stays false and a
            // later init tries again.
            hasLoadedLibrary = true
        }
    }

    fun initApplicationContext(context: Context) {
        this.applicationContext = context.applicationContext
    }

    private fun loadSo() {
        val array = ArrayList<String>()
        array.add(NLE_EDITOR_LIB_NAME)
        array.add(NLE_MEDIA_LIB_NAME)
        array.add(NLE_MEDIA_PUBLIC_LIB_NAME)
        array.add(NLE_TEMPLATE_MODEL_LIB_NAME)
        array.add(CUT_CONSUMER_LIB_NAME)
        array.add(CUT_LIB_NAME)

        if (libsLoader == null) {
            libsLoader = DefaultTemplateNativeLibsLoader()
        }
        libsLoader?.loadLib(array)
    }


}
