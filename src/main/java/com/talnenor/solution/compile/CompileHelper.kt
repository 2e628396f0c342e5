/*
 * Derives export encoding values: a process-wide frame rate, GOP size, hardware-encoder flag and
 * replaceable bitrate function, plus output dimensions fitted to a ratio name or to the canvas.
 * TalneNorCompiler reads these globals when no CompileParam is supplied, so changing them affects
 * later exports.
 */
package com.talnenor.solution.compile

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object CompileHelper {
    var fps = 30
    var gopSize = 35
    var hwEncoder = true

    /**
     * Maps a resolution level to a bitrate; the default ignores the level and always returns
     * 10_000_000, so it must be replaced to vary bitrate by level.
     */
    var bps: (Int) -> Int = { 10_000_000 }

    /**
     * Picks the smallest ExportResolution whose width covers the longer side and passes its level
     * to bps; a longer side beyond V_4K falls back to the V_1080P level.
     */
    fun calculatorBps(width: Int, height: Int): Int {
        val maxSize = max(width, height)
        val format = when {
            maxSize <= ExportResolution.V_480P.width -> ExportResolution.V_480P.level
            maxSize <= ExportResolution.V_720P.width -> ExportResolution.V_720P.level
            maxSize <= ExportResolution.V_1080P.width -> ExportResolution.V_1080P.level
            maxSize <= ExportResolution.V_2K.width -> ExportResolution.V_2K.level
            maxSize <= ExportResolution.V_4K.width -> ExportResolution.V_4K.level
            else -> ExportResolution.V_1080P.level
        }
        return bps(format)
    }

    fun getExportVideoSize(
        width: Int,
        height: Int,
        canvasWidth: Int,
        canvasHeight: Int,
        ratio: String
    ): CompileSize {
        var exportVideoWidth = 0
        var exportVideoHeight = 0
        // Any zero dimension skips every branch and returns a 0 by 0 size.
        if (width != 0 && height != 0 && canvasWidth != 0 && canvasHeight != 0) {
            val minSize = min(width, height)
            val maxSize = max(width, height)
            // Named ratios size from the source's shorter or longer side; for example, 1920 by
            // 1080 with "16:9" gives a width of 1080 / 9 * 16 = 1920 and a height of 1080.
            when (ratio) {
                "1:1" -> {
                    exportVideoWidth = minSize
                    exportVideoHeight = minSize
                }
                "2:1" -> {
                    exportVideoWidth = maxSize
                    exportVideoHeight = (maxSize / 2.0f).roundToInt()
                }
                "3:4" -> {
                    exportVideoWidth = minSize
                    exportVideoHeight = (minSize / 3.0f * 4).roundToInt()
                }
                "4:3" -> {
                    exportVideoWidth = (minSize / 3.0f * 4).roundToInt()
                    exportVideoHeight = minSize
                }
                "16:9" -> {
                    exportVideoWidth = (minSize / 9.0f * 16).roundToInt()
                    exportVideoHeight = minSize
                }
                "9:16" -> {
                    exportVideoWidth = minSize
                    exportVideoHeight = (minSize / 9.0f * 16).roundToInt()
                }
                "1.85:1" -> {
                    exportVideoWidth = maxSize
                    exportVideoHeight = (maxSize / 1.85f).roundToInt()
                }
                "2.35:1" -> {
                    exportVideoWidth = maxSize
                    exportVideoHeight = (maxSize / 2.35f).roundToInt()
                }
                "1.125:2.436" -> {
                    exportVideoWidth = (maxSize / 2.436f * 1.125f).roundToInt()
                    exportVideoHeight = maxSize
                }
                else -> {
                    // Fit the video size to the canvas aspect ratio
                    var videoWidth = width
                    var videoHeight = height
                    // A portrait canvas swaps the source sides so that orientations match before
                    // the ratios are compared.
                    if (canvasWidth < canvasHeight) {
                        val temp = videoWidth
                        videoWidth = videoHeight
                        videoHeight = temp
                    }
                    val canvasRatio = (canvasWidth.toFloat()) / canvasHeight
                    val videoRatio = (videoWidth.toFloat()) / videoHeight
                    // Keeps one source side and scales the other with integer math; a 1000 by 1000
                    // canvas and a 1920 by 1080 source give width 1000 * 1080 / 1000 = 1080 and
                    // height 1080.
                    if (canvasRatio < videoRatio) {
                        exportVideoWidth = canvasWidth * videoHeight / canvasHeight
                        exportVideoHeight = videoHeight
                    } else {
                        exportVideoHeight = canvasHeight * videoWidth / canvasWidth
                        exportVideoWidth = videoWidth
                    }
                }
            }
        }
        return CompileSize(exportVideoWidth, exportVideoHeight)
    }
}
