package com.ss.ugc.android.editor.main.init

import android.content.Context
import com.ss.ugc.android.editor.base.IComponentProvider

/**
 * The editor components this app provides.
 */
class DemoComponentService(val context: Context) : IComponentProvider
