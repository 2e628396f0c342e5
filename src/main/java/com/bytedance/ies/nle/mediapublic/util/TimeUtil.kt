/*
 * Plain millisecond and microsecond arithmetic, and a field-by-field copy of video SDK encode
 * settings into NLE encode settings.
 */
package com.bytedance.ies.nle.mediapublic.util

import com.bytedance.ies.nle.editor_jni.NLEVideoEncodeSettings
import com.bytedance.ies.nle.editor_jni.PairIntInt
import com.ss.android.dalrivio.VEVideoEncodeSettings

/**
 * Integer division truncates, so 1999 µs gives 1 ms.
 */
fun microsToMillis(micros: Long): Long = micros / 1000

/**
 * The Int is widened before the multiply, so 3,000,000 ms gives 3,000,000,000 µs without Int
 * overflow.
 */
fun millisToMicros(millis: Int): Long = millis * 1000L

fun millisToMicros(millis: Long): Long = millis * 1000L

/**
 * The engine's encode settings for these video SDK settings: fps, bps, gop, size and hardware
 * encoding carried over.
 */
fun VEVideoEncodeSettings.toNLEVideoEncodeSettings(): NLEVideoEncodeSettings = toNLEVideoEncodeSettings(this)

/**
 * The extension above compiles to a static method with this same signature, so this one needs its
 * own JVM name.
 */
@JvmName("nleVideoEncodeSettingsOf")
fun toNLEVideoEncodeSettings(settings: VEVideoEncodeSettings): NLEVideoEncodeSettings =
    NLEVideoEncodeSettings().apply {
        fps = settings.fps
        bps = settings.bps
        gopSize = settings.gopSize
        outputSize = PairIntInt(settings.videoRes.width, settings.videoRes.height)
        isSupportHWEncoder = settings.isSupportHwEnc
    }
