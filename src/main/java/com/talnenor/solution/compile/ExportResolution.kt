package com.talnenor.solution.compile

/**
 * Export sizes (long side x short side, pixels); level is what the bps rule is keyed by.
 */
enum class ExportResolution(val width: Int, val height: Int, val level: Int) {
    V_480P(854, 480, 1),
    V_720P(1280, 720, 2),
    V_1080P(1920, 1080, 3),
    V_2K(2560, 1440, 4),
    V_4K(3840, 2160, 5)
}
