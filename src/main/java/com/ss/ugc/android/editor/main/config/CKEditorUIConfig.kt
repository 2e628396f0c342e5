package com.ss.ugc.android.editor.main.config

import android.content.Context
import com.ss.ugc.android.editor.base.theme.IEditorUIConfig

/**
 * This app's look of the editor screens.
 */
class CKEditorUIConfig(val context: Context) : IEditorUIConfig
