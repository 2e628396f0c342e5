package com.ss.ugc.android.editor.base.theme

/**
 * The host's look of the editor screens, handed over through EditorConfig.
 */
interface IEditorUIConfig
