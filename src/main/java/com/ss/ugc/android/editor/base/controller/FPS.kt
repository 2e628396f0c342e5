/*
 * Names four frame-rate options as enum constants, ordered lowest to highest.
 */
package com.ss.ugc.android.editor.base.controller

/**
 * 帧率
 */
enum class FPS {
    VAL_25,
    VAL_30,
    VAL_50,
    VAL_60
}
