package com.ss.ugc.effectplatform.util

import com.ss.ugc.effectplatform.EffectConfig

object EffectRequestUtil {
    /**
     * The parameters every effect request carries: who asks (app, device, channel, region) and
     * with which SDK. Values not configured are left out. [withTestStatus] adds the configured
     * test status; [requestWithGlExtension] asks the server to consider the device's GL
     * extensions.
     */
    fun addCommonParams(
        effectConfig: EffectConfig,
        withTestStatus: Boolean = false,
        requestWithGlExtension: Boolean = false
    ): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()
        effectConfig.accessKey?.let { params["access_key"] = it }
        effectConfig.appID?.let { params["app_id"] = it }
        effectConfig.appVersion?.let { params["app_version"] = it }
        effectConfig.sdkVersion?.let { params["sdk_version"] = it }
        effectConfig.channel?.let { params["channel"] = it }
        effectConfig.platform?.let { params["device_platform"] = it }
        effectConfig.deviceId?.let { params["device_id"] = it }
        effectConfig.deviceType?.let { params["device_type"] = it }
        effectConfig.region?.let { params["region"] = it }
        if (withTestStatus) effectConfig.testStatus?.let { params["test_status"] = it }
        if (requestWithGlExtension) params["with_gl_extension"] = "1"
        return params
    }
}
