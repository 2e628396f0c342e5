/*
 * Declares the settings an effect platform is built from: host, app id, channel, device, region,
 * per-request retry count, cache directory, SDK version and an ExecutionContext.
 * BaseEffectPlatform requires the host, cache directory and the context's JSON converter.
 */
package com.ss.ugc.effectplatform

interface BaseConfig {

    /**
     * Host
     */
    fun getHost(): String

    /**
     * 管理后台申请的APPID
     */
    fun getAid(): String?

    /**
     * 渠道
     */
    fun getChannel(): String

    /**
     * deviceId
     */
    fun getDeviceId(): String

    /**
     * deviceType
     */
    fun getDeviceType(): String

    /**
     * region
     */
    fun getRegion(): String

    /**
     * 单次请求失败重试次数
     */
    fun getRetryCount(): Int

    /**
     * cache dir
     */
    fun getCacheDir(): String
    /**
     * 执行器上下文
     */
    fun getExecutionContext(): ExecutionContext

    /**
     * sdkVersion
     */
    fun getSdkVersion(): String

}
