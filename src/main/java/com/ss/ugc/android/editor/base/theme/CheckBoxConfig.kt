package com.ss.ugc.android.editor.base.theme

/**
 * Look of the track panel's check boxes; the defaults of the layout.
 */
class CheckBoxConfig
