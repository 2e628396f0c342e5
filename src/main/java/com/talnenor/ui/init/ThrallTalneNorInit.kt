/*
 * Sets up the template-editing SDK from an Application. AppContext is initialised first, then a
 * logger is built that sends debug output and above to logcat and warnings and above to files
 * under the external storage root. That logger is registered with TalneNorSolution before
 * TalneNorSolution.init receives three configs. The authority config points at a license file that
 * is copied out of the assets on first use. The template and effect fetch configs share the
 * ApiUtil host, and the effect list request also carries the order id.
 */
package com.talnenor.ui.init

import android.app.Application
import android.content.Context
import android.os.Environment
import android.util.Log
import android.widget.Toast

import com.talnenor.AppContext
import com.talnenor.solution.AuthorityConfig
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.EffectFetcherConfig
import com.talnenor.solution.TemplateFetcherConfig
import com.talnenor.ui.ApiUtil
import com.ss.android.ugc.cut_log.LogConfig
import com.ss.android.ugc.cut_log.LogIF
import com.ss.android.ugc.cut_log.LogWrapper
import com.volcengine.ckbase.CKGlobalConstant
import com.volcengine.ckbase.resource.ResourceHelper
import com.volcengine.ckbase.utils.FileUtils

import java.io.File

object ThrallTalneNorInit {

    const val TAG = "ITalneNorInit"
    private const val LICENSE_PATH = "resource/LicenseBag.bundle"

    fun initTalneNor(application: Application) {
        // AppContext 初始化
        AppContext.init(application)

        // 日志初始化
        LogWrapper().apply {
            // Logcat and the local file use separate thresholds, DEBUG and WARNING, and each line
            // records the thread that wrote it.
            this.init(
                LogConfig.Builder().logcatLevel(LogIF.LOG_LEVER.DEBUG)
                    .localLevel(LogIF.LOG_LEVER.WARNING)
                    .toLocal(true)
                    .toLogcat(true)
                    .showThreadInfo(true)
                    .localPath(Environment.getExternalStorageDirectory().absolutePath)
                    .build()
            )
        }.also { logIF ->
            Log.d(TAG, "order_id: ${ApiUtil.getOrderId(application)}, host: ${ApiUtil.host}")
            // The logger is handed to TalneNorSolution before init, so messages logged during init
            // go through it.
            TalneNorSolution.setLogIf(logIF)

            // 剪同款初始化
            TalneNorSolution.init(
                application,
                AuthorityConfig.Builder().licensePath(getLicenseFilePath(application))
                    .audioAppKey(CKGlobalConstant.veAppKey).audioToken(CKGlobalConstant.veToken)
                    .authorityListener(object : AuthorityConfig.AuthorityListener {
                        // Authority errors are logged and also shown as a short toast built from
                        // the application context, so they can appear without any activity in
                        // front.
                        override fun onError(errorCode: Int, errorMsg: String) {
                            Log.d(TAG, "onError $errorCode $errorMsg")
                            Toast.makeText(application, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    }).build(),
                TemplateFetcherConfig.Builder().host(ApiUtil.host)
                    .build(),
                EffectFetcherConfig.Builder().host(ApiUtil.host)
                    .modelPath("/api/modellistinfo")
                    .localModelPath(ResourceHelper.getModelPath())
                    .effectLitPath("/api/Cvck/effect_list")
                    .effectLitExtraMap(mutableMapOf("order_id" to ApiUtil.getOrderId(application)))
                    .build()
            )
        }
    }

    /**
     * 获取LicenseBag文件(初始化触前，需先在app资源目录include此文件)
     * @return license 文件的全路径
     */
    private fun getLicenseFilePath(context: Context): String {
        // The license lives in the app-specific external "license" directory under a fixed bag
        // file name that matches the asset copied below.
        val licenseFileDir = context.getExternalFilesDir("license")
        val file = File(licenseFileDir, "douqu_20230925_20240924_com.dq.app_4.0.4.0_176_talnenor.licbag")
        // The asset is copied only when the file is missing, so later starts reuse the existing
        // copy.
        if (!file.exists()) {
            // 如果licenseBag不存在，则从assets中拷贝到指定私有目录下
            FileUtils.copyAssetFile(
                context,
                "$LICENSE_PATH/douqu_20230925_20240924_com.dq.app_4.0.4.0_176_talnenor.licbag",
                file.absolutePath
            )
        }
        // Both branches return the same absolute path, which is what the authority config
        // receives.
        return file.absolutePath
    }
}
