package com.ss.ugc.android.editor.track.fuctiontrack.viewmodel

/** Fade lengths (µs) to preview on an audio slot while they are being chosen. */
data class FadeState(
    val drawFade: Boolean,
    val fadeInDuration: Long,
    val fadeOutDuration: Long
)
