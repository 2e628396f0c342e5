package com.ss.ugc.android.editor.components.base.topfunctionbar

/**
 * What the top bar asks for: close, export, the resolution popup shown or hidden, the template
 * setting entered or left.
 */
enum class TopFunctionBarEvent {
    CLOSE,
    ACTION_EXPORT,
    ENABLE_RESOLUTION,
    DISABLE_RESOLUTION,
    ACTION_ENTER_TEMPLATE_SETTING,
    ACTION_EXIT_TEMPLATE_SETTING
}
