/*
 * Splits model resource names into name, version, size class and md5 with three regexes, and
 * builds the full name back from a ModelInfo.
 */
package com.ss.ugc.effectplatform.util

import com.ss.ugc.effectplatform.model.algorithm.ModelInfo

/**
 * Model names carry their version, size class and md5: "<name>_v<version>_size<type>_md5<md5>",
 * where all but the name may be missing, e.g. "tt_face_v2.0".
 */
object ModelNameProcessor {
    private val VERSION = Regex("_v(\\d[\\d.]*)")
    private val SIZE = Regex("_size(\\d+)")
    private val MD5 = Regex("_md5([0-9a-zA-Z]+)")

    fun getNameOfModel(resourceName: String): String {
        // The path and the ".model" suffix are dropped, and the name ends where "_v" plus a digit
        // begins, e.g. "dir/tt_face_v2.0_size1.model" gives "tt_face".
        val bare = resourceName.substringAfterLast('/').removeSuffix(".model")
        val versionAt = VERSION.find(bare)?.range?.first ?: return bare
        return bare.substring(0, versionAt)
    }

    /**
     * "0" when the name has no version.
     */
    fun getVersionOfModel(resourceName: String): String =
        VERSION.find(resourceName.substringAfterLast('/'))?.groupValues?.get(1)?.trimEnd('.') ?: "0"

    /**
     * Zero when no size part is present.
     */
    fun getSizeOfModel(resourceName: String): Int =
        SIZE.find(resourceName.substringAfterLast('/'))?.groupValues?.get(1)?.toInt() ?: 0

    fun getMd5OfModel(resourceName: String): String? =
        MD5.find(resourceName.substringAfterLast('/'))?.groupValues?.get(1)

    fun getFullNameFromModelInfo(modelInfo: ModelInfo): String {
        // The file uri serves as the md5 part and is left off when blank, e.g. "face", "2.0" and
        // type 1 give "face_v2.0_size1".
        val md5 = modelInfo.file_url?.uri
        return "${modelInfo.name}_v${modelInfo.version}_size${modelInfo.type}" +
            (if (md5.isNullOrBlank()) "" else "_md5$md5")
    }
}
