/*
 * Holds an audio duration value, defaulting to 4 * 1000.
 */
package com.bytedance.ies.nle.mediapublic.util

data class AudioMetaDataInfo(val duration: Int = 4 * 1000)
