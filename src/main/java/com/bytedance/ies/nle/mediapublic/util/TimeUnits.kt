package com.bytedance.ies.nle.mediapublic.util

import java.util.concurrent.TimeUnit

fun Long.millisToMicros(): Long = TimeUnit.MILLISECONDS.toMicros(this)

@JvmName("millisToMicrosOf")
fun millisToMicros(millis: Long): Long = TimeUnit.MILLISECONDS.toMicros(millis)
