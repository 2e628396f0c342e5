/*
 * Names four output resolution options as enum constants, ordered lowest to highest.
 */
package com.ss.ugc.android.editor.base.controller

/**
 * 分辨率
 */
enum class RESOLUTION {
    VAL_540P,
    VAL_720P,
    VAL_1080P,
    VAL_4K
}
