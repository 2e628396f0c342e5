package com.volcengine.ckone.home.business.util

import com.volcengine.ckbase.CKAppConfig
import com.volcengine.ckone.home.BuildConfig

/**
 * Values the home module's BuildConfig carries, picked for the overseas or domestic build.
 */
object CKBuildConfigUtil {

    /**
     * BuildConfig carries no licence entry: the video SDK licence is the file of this name in the
     * app's licence bundle (assets "resource/LicenseBag.bundle"), which is not shipped.
     */
    private const val VE_LICENSE_FILE = "ve.licbag"

    fun getBuildConfigVeLicensePath(): String = VE_LICENSE_FILE

    fun subtitleAppId(): String =
        if (CKAppConfig.isOverSea) BuildConfig.subtitleAppIdOverSea else BuildConfig.subtitleAppId

    fun subtitleToken(): String =
        if (CKAppConfig.isOverSea) BuildConfig.subtitleTokenOverSea else BuildConfig.subtitleToken
}
