package com.ss.ugc.android.editor.base

/**
 * The host's editor components, handed over through EditorConfig.
 */
interface IComponentProvider
