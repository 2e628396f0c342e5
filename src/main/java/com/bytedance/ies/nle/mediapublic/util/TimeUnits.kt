/*
 * Converts milliseconds to microseconds, clamping at the Long limits instead of overflowing.
 */
package com.bytedance.ies.nle.mediapublic.util

import java.util.concurrent.TimeUnit

fun Long.millisToMicros(): Long = TimeUnit.MILLISECONDS.toMicros(this)
