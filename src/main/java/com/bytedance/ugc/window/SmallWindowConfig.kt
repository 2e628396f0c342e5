/*
 * Derives every small window size from one base width, so changing that width rescales the fold
 * and icon sizes.
 */
package com.bytedance.ugc.window

import kotlin.math.roundToInt

object SmallWindowConfig {

    val smallWindowWidth = SizeUtil.dp2px(110f)
    /**
     * Height keeps a 16:9 portrait ratio; a width of 198 gives 352.
     */
    val smallWindowHeight = 16 * smallWindowWidth / 9
    val smallWindowFoldWidth = (smallWindowWidth / 2f).roundToInt()
    /**
     * The folded window is a square half the base width.
     */
    val smallWindowFoldHeight = (smallWindowWidth / 2f).roundToInt()
    val foldIconWidth = (smallWindowWidth / 4f).roundToInt()
    val foldIconMargin = (foldIconWidth / 4f).roundToInt()
    val unFoldIconWidth = (smallWindowFoldWidth * 2 / 3f).roundToInt()
    private const val MARGIN_HORIZONTAL = 10f
    private const val MARGIN_VERTICAL = 70f
    val horizontalPadding = SizeUtil.dp2px(MARGIN_HORIZONTAL)
    val verticalPadding = SizeUtil.dp2px(MARGIN_VERTICAL)
}
