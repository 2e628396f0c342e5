package com.ss.ugc.android.editor.main.fullscreen

import android.content.Context
import android.widget.FrameLayout

/**
 * The layer over the full-screen preview's surface (the dialog puts its exit control into it).
 */
class CKFullScreenSurfaceControlBar(context: Context) : FrameLayout(context)
