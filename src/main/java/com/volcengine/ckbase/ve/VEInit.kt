package com.volcengine.ckbase.ve

import android.app.Application
import android.content.Context
import com.ss.android.dalrivio.DALRIVIO
import com.ss.android.dalrivio.VEAuth
import com.volcengine.ck.logkit.LogKit
import com.volcengine.ckbase.CKGlobalConstant
import java.io.File

/**
 * Sets up the video SDK and answers whether its licence lets the app record and edit.
 */
object VEInit {

    private const val TAG = "VEInit"

    private var licensePath: String? = null

    fun init(context: Context) {
        init(context.applicationContext as Application, getDefaultVEConfig(context))
    }

    fun init(app: Application, config: VEConfig) {
        licensePath = config.licensePath
        DALRIVIO.init(app, config.workspace)
        LogKit.i(TAG, "video SDK init, workspace ${config.workspace}")
    }

    /**
     * The licence sits in the app's "license" folder under the name CKGlobalConstant holds.
     */
    fun getDefaultVEConfig(context: Context): VEConfig {
        val licenseDir = context.getExternalFilesDir("license") ?: File(context.filesDir, "license")
        return VEConfig(
            File(licenseDir, CKGlobalConstant.veLicensePath).absolutePath,
            File(context.filesDir, "dalrivio").absolutePath
        )
    }

    /**
     * Asks the video SDK's licence check each time; false before init or whenever it refuses.
     */
    fun checkAuth(): Boolean {
        val path = licensePath ?: return false
        val ret = VEAuth.init(path)
        if (ret != 0) {
            LogKit.w(TAG, "licence check refused: $ret")
        }
        return ret == 0
    }
}
