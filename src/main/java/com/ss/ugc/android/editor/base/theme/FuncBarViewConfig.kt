package com.ss.ugc.android.editor.base.theme

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.ss.ugc.android.editor.base.functions.FunctionItem

/**
 * The look of the bottom function bar. Sizes are in dp; 0 (or null) keeps the layout's own value.
 */
class FuncBarViewConfig(
    var funcBarBackgroundDrawableRes: Int = 0,
    var funcBarHeight: Float? = null,
    var backIconContainerWidth: Int = 0,
    var backIconContainerHeight: Int = 0,
    var backIconContainerBg: Int = 0,
    var backIconContainerStartMargin: Int = 0,
    var backIconContainerEndMargin: Int = 0,
    var backIconContainerTopMargin: Int = 0,
    var backIconContainerBottomMargin: Int = 0,
    var backIconContainerBackgroundColor: Int = 0,
    var backIconDrawableRes: Int = 0,
    var hideFunctionBarBackIcon: Boolean = false,
    var childrenAlignInParent: AlignInParent = AlignInParent.LEFT,
    var itemSpacing: Int = 0,
    /** The back icon for a child menu at the given depth; null keeps the current one. */
    var customBackIcon: ((depth: Int) -> Drawable?)? = null,
    /** Lays the shown items out again after each change (list, items, whether it is the root list). */
    var dynamicLayoutFunctionBar: ((RecyclerView, List<FunctionItem>, Boolean) -> Unit)? = null
)
