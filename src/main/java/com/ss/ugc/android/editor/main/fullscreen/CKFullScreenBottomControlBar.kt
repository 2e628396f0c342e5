package com.ss.ugc.android.editor.main.fullscreen

import android.content.Context
import android.widget.FrameLayout

/**
 * The bottom bar of the full-screen preview (the dialog puts its play controls into it).
 */
class CKFullScreenBottomControlBar(context: Context) : FrameLayout(context)
