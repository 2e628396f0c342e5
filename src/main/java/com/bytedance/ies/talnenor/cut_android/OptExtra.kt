/*
 * Turns a JSON template extra string into a list of editable video segments, one for each
 * fragment. Gson parses the string into TemplateExtra, and each VideoFragment is copied into a
 * VideoSegment with fixed values for path, start time, crop and flags. The gameplay algorithm
 * comes from an explicit string or from a key looked up by cartoon type. Using the object for the
 * first time runs TemplateSDK.init.
 */
package com.bytedance.ies.talnenor.cut_android

import com.bytedance.ies.cutsameconsumer.templatemodel.VideoSegment
import com.google.gson.Gson

object OptExtra {

    /**
     * Runs once, on first use of the object, so the native libraries are loaded before any segment
     * is built.
     */
    init {
        TemplateSDK.init()
    }

    fun getFromOptExtra(extra: String): List<VideoSegment> {
        val templateExtra = Gson().fromJson(extra, TemplateExtra::class.java)
        val videoSegments = ArrayList<VideoSegment>()

        // A null parse result or a null fragments list gives an empty list.
        templateExtra?.fragments?.forEach { fragment ->

            val videoSegment = VideoSegment().apply {
                materialId = fragment.materialId
                path = ""
                sourceStartTime = 0L
                // Multiplied by 1000, so a fragment duration of 3000 becomes 3000000.
                duration = fragment.duration * 1000
                isMutable = true
                alignMode = templateExtra.alignMode
                width = fragment.videoWidth
                height = fragment.videoHeight
                isReverse = false
                isSubVideo = false
                isCartoon = fragment.isCartoon
                cartoonType = if (fragment.isCartoon) 1L else fragment.cartoonType.toLong()

                // An explicit algorithm string wins. Otherwise isCartoon true gives key 1
                // ("Comic-cut"), and a cartoonType of 3 gives an empty string.
                gameplayAlgorithm = when {
                    fragment.gamePlayAlgorithm.isNotEmpty() -> fragment.gamePlayAlgorithm

                    fragment.isCartoon -> {
                        getAlgorithmsKey(1)
                    }

                    else -> {
                        getAlgorithmsKey(fragment.cartoonType)
                    }
                }
                cropScale = 1.0
                type = ""
                // Sets the crop corners to the whole frame in 0 to 1 coordinates.
                crop.apply {
                    upperLeftX = 0.0
                    upperLeftY = 0.0
                    upperRightX = 1.0
                    upperRightY = 0.0
                    lowerLeftX = 0.0
                    lowerLeftY = 1.0
                    lowerRightX = 1.0
                    lowerRightY = 1.0
                }

            }
            videoSegments.add(videoSegment)
        }
        return videoSegments
    }

    private fun getAlgorithmsKey(type: Int): String {
        return when (type) {
            1 -> "Comic-cut"
            2 -> "hkcartoon"
            4 -> "tccartoon"
            8 -> "jzcartoon"
            else -> ""
        }
    }

}
