/*
 * Holds text styling: bubble mode, default 1, and alignment, default 2, centered.
 */
package com.ss.ugc.android.editor.components.base.texteditor.bean

data class TextStyleData(
    // 气泡模式
    var bgColorMode: Int = 1,
    //1:左对齐 2;居中对齐
    var aligin: Int = 2
)
