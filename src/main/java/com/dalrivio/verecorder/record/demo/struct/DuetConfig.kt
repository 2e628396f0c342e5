package com.dalrivio.verecorder.record.demo.struct

/** The video to record beside and its sound (PreviewActivity's duetVideoPath / duetAudioPath). */
data class DuetConfig(val duetVideoPath: String, val duetAudioPath: String)
