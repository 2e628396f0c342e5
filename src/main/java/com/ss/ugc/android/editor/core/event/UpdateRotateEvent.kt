package com.ss.ugc.android.editor.core.event

/**
 * Shows (booleanShow) or hides the rotation readout with its degree text.
 */
data class UpdateRotateEvent(val booleanShow: Boolean, val degree: String)
