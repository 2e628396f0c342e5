package com.bytedance.ugc.nlerecorder.utils

/**
 * NLE places a slot in -1..1 from the canvas centre with y pointing up; the recorder's sticker offset
 * is 0..1 from the top-left corner (the same mapping the template player uses for sticker boxes).
 * toVeX(0f) and toVeY(0f) give 0.5f; toVeX(1f) gives 1f, toVeY(1f) gives 0f.
 */
fun toVeX(x: Float) = 0.5f + x / 2

fun toVeY(y: Float) = 0.5f - y / 2
