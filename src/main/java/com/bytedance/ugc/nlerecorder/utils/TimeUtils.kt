/*
 * Converts between microseconds, milliseconds and seconds. Results in milliseconds are rounded to
 * the nearest Int, and results in seconds stay Float.
 */
package com.bytedance.ugc.nlerecorder.utils

import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Divides as Float and rounds with halves going up: 1500 becomes 2 and 1499 becomes 1.
 */
fun Long.microsToMillis() = (this / 1e3f).roundToInt()

fun Int.microsToMillis() = (this / 1e3f).roundToInt()

fun Long.millisToMicros() = TimeUnit.MILLISECONDS.toMicros(this)

fun Int.millisToMicros() = TimeUnit.MILLISECONDS.toMicros(this.toLong())

/**
 * Returns fractional seconds: 2_500_000 gives 2.5f.
 */
fun Int.microsToSeconds() = this.toFloat() / TimeUnit.SECONDS.toMicros(1)

fun Long.microsToSeconds() = this.toFloat() / TimeUnit.SECONDS.toMicros(1)

// Plain-call forms, as NLERecorder and AudioCompiler call them.
@JvmName("microsToMillisOf") fun microsToMillis(micros: Long) = micros.microsToMillis()

@JvmName("microsToMillisOf") fun microsToMillis(micros: Int) = micros.microsToMillis()

@JvmName("microsToSecondsOf") fun microsToSeconds(micros: Long) = micros.microsToSeconds()
