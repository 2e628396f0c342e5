/*
 * Wraps native license routines behind typed Kotlin calls. initLicenseInfo runs the native union
 * step and starts the second native init only when that step returns zero. The check methods pass
 * a feature name to the native checker and map the integer it returns onto State. The scene lookup
 * reduces a native tag to one of two labels.
 */
package com.talnenor.solution.tob

import com.ss.android.ugc.cut_log.LogUtil

object LicenseManager {

    /**
     * Mirrors the integer result codes returned by the native license routines, with code holding
     * the native value.
     */
    enum class State(val code: Int) {
        // 成功
        SUCCESS(0),

        // 以下初始化license同等 安装失败
        // 错误的功能名称
        INVALID_FUNCNAME(1),
        // 错误的licence 路径
        INVALID_PATH(2),
        // 错误的应用id
        INVALID_APPID(3),
        // 打开文件属性失败
        FILE_ERROR(4),
        // license 类型(类型必须匹配) 与 版本号对应
        TYPE_NOT_MATCH(5),
        // 版本号不符
        INVALID_VERSIONS(6),
        // license 格式错误
        INVALID_BLOCK_COUNT(7),
        // 无效的license状态(license 未启用临时授权等)
        LICENSE_STATUS_INVALID(8),
        // license 过期
        LICENSE_STATUS_EXPIRED(9),
        // license 无此功能
        LICENSE_NO_FUNC(10),
        // license 状态不匹配
        LICENSE_STATUS_NO_MATCH(11),
        // beid不匹配
        LICENSE_STATUS_ID_NOT_MATCH(12),
        // 未知错误
        UN_KNOW_ERROR(13),
        // VE license 初始化失败
        INIT_LICENSE_INFO_ERROR(14);

        fun value() = code

        companion object {
            /**
             * Maps a native code back to its constant, for example 9 to LICENSE_STATUS_EXPIRED;
             * any code outside 0..14, such as -1 or 15, falls back to UN_KNOW_ERROR instead of
             * throwing.
             */
            fun valueOf(value : Int): State {
                return when(value) {
                    0->SUCCESS
                    1->INVALID_FUNCNAME
                    2->INVALID_PATH
                    3->INVALID_APPID
                    4->FILE_ERROR
                    5->TYPE_NOT_MATCH
                    6->INVALID_VERSIONS
                    7->INVALID_BLOCK_COUNT
                    8->LICENSE_STATUS_INVALID
                    9->LICENSE_STATUS_EXPIRED
                    10->LICENSE_NO_FUNC
                    11->LICENSE_STATUS_NO_MATCH
                    12->LICENSE_STATUS_ID_NOT_MATCH
                    13-> UN_KNOW_ERROR
                    14->INIT_LICENSE_INFO_ERROR
                    else -> UN_KNOW_ERROR
                }
            }
        }

    }
    const val TAG = "LicenseManager"

    /**
     * JNI-backed; calling any of these before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    private external fun checkLicense(funcName: String) : Int

    private external fun getBuffer() : ByteArray

    private external fun handleUnionLicense(path: String, targetPath: String, veTargetPath: String) : Int

    private external fun initTalneNorLicenseInfo(path: String, appId: String)

    private external fun getLicenseTag(path: String) : Int

    /**
     * Returns the raw union code rather than a State; a nonzero result such as 5 skips the second
     * init and is returned as is. The second init reads targetPath, the union step's output, not
     * the source path.
     */
    internal fun initLicenseInfo(path: String, targetPath: String, veTargetPath: String, appId: String): Int {
        val aiAndVeLicense = handleUnionLicense(path, targetPath, veTargetPath)
        LogUtil.d(TAG, "initLicenseInfo_handleUnionLicense status: $aiAndVeLicense")
        if(aiAndVeLicense == 0) {
            initTalneNorLicenseInfo(targetPath, appId)
        }
        return aiAndVeLicense
    }

    internal fun checkDownloadAuthority() : State {
        // Checks the download feature; unknown codes become UN_KNOW_ERROR.
        val licence = checkLicense("TALNENOR_DOWNLOAD")
        return State.valueOf(licence)
    }

    internal fun checkInitAuthority() : State {
        return checkLicense("TALNENOR_INIT").let {
            State.valueOf(it)
        }
    }

    internal fun getBufferinfo() : ByteArray {
        return getBuffer()
    }

    internal fun getLicenseScenes(path: String): String {
        // Only tag 1 yields the combined scene; any other value, error codes included, counts as
        // single_talnenor.
        return if (getLicenseTag(path) == 1) {
            "talnenor_and_editor"
        }else {
            "single_talnenor"
        }
    }
}
